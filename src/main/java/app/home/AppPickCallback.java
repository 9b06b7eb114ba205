package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * object1 must be a label String and object2 a Consumer; other types throw ClassCastException.
 */
public final class AppPickCallback implements BiConsumer {

    public final int mode;
    public final HomeActivity activity;

    public AppPickCallback(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object object1, Object object2) {
        switch (mode) {
            case 0: {
                String label = (String) object1;
                Consumer consumer = (Consumer) object2;
                int stateNone = HomeActivity.STATE_NONE;
                // Loading runs on backgroundExecutor, not the caller's thread. The modes differ
                // only in the title text.
                activity.backgroundExecutor.execute(new AppLoadTask(activity, "Thêm vào Desktop mini", label, consumer, 0));
                break;
            }
            default: {
                String label = (String) object1;
                Consumer consumer = (Consumer) object2;
                int stateNone = HomeActivity.STATE_NONE;
                // Any mode other than 0 gets the quick launch title.
                activity.backgroundExecutor.execute(new AppLoadTask(activity, "Chọn ứng dụng mở nhanh", label, consumer, 0));
                break;
            }
        }
    }
}
