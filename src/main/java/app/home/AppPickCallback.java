/*
 * Turns an app pick into background work. accept casts its arguments to a flattened component
 * String and a Consumer, then queues an AppLoadTask on the activity's backgroundExecutor. Mode 0
 * and every other mode differ only in the title string passed to the task.
 */
package app.home;

import io.fennevia.luxhome.HomeActivity;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * selected must be a flattened component String and onPicked a Consumer; other types throw
 * ClassCastException.
 */
public final class AppPickCallback implements BiConsumer {

    public final int mode;
    public final HomeActivity activity;

    public AppPickCallback(HomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void accept(Object selected, Object onPicked) {
        // Any mode other than 0 takes the default branch, so unknown modes behave like the
        // quick-launch picker rather than failing.
        switch (mode) {
            case 0: {
                String selectedComponent = (String) selected;
                Consumer callback = (Consumer) onPicked;
                activity.backgroundExecutor.execute(new AppLoadTask(activity, "Thêm vào Desktop mini", selectedComponent, callback, 0));
                break;
            }
            default: {
                String selectedComponent = (String) selected;
                Consumer callback = (Consumer) onPicked;
                activity.backgroundExecutor.execute(new AppLoadTask(activity, "Chọn ứng dụng mở nhanh", selectedComponent, callback, 0));
                break;
            }
        }
    }
}
