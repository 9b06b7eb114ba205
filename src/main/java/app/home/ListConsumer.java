/*
 * Consumer that casts its argument to a List and, by mode, reads DesktopMiniLayout.DEFAULT_SPAN or
 * AutoSizeLayout.defaultFlag into a local. A non-List argument throws ClassCastException, while
 * null passes the cast.
 */
package app.home;

import java.util.List;
import java.util.function.Consumer;

public final class ListConsumer implements Consumer {

    public final int mode;

    public ListConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object value) {
        List list = (List) value;
        switch (mode) {
            case 0:
                int span = DesktopMiniLayout.DEFAULT_SPAN;
                break;
            default:
                int flag = AutoSizeLayout.defaultFlag;
                break;
        }
    }
}
