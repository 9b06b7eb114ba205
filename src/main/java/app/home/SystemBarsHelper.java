/*
 * Sets a window's system bars to reappear only temporarily when the user swipes from the screen
 * edge.
 */
package app.home;

import android.view.WindowInsetsController;

public abstract class SystemBarsHelper {

    public static void setSwipeTransientBars(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
