/*
 * Deferred action that brings the app's HomeActivity back to the front after a Home or Back
 * request. The home and injected flags decide whether it relaunches the activity and whether it
 * shows a toast.
 */
package app.home;

import android.content.Intent;

import io.fennevia.luxhome.HomeActivity;

/** Runnable that returns from external surfaces to Lux Home. */
public final class ReturnHomeTask implements Runnable {
    public final HomeActivity activity;
    public final boolean home;
    public final boolean injected;

    public ReturnHomeTask(HomeActivity activity, boolean home, boolean injected) {
        this.activity = activity;
        this.home = home;
        this.injected = injected;
    }

    @Override
    public void run() {
        // Does nothing once the activity is destroyed.
        if (!activity.isDestroyed()) {
            // Home: return to Lux Home with no toast. Back that was not injected: return to Lux
            // Home and show the toast. Back that was injected: do nothing.
            if (home || !injected) {
                // An open main settings dialog is closed first so it is not left showing over the
                // home screen.
                if (activity.mainSettings != null) {
                    activity.mainSettings.dismiss();
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task instead of
                // stacking a new one.
                activity.startActivity(new Intent(activity, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // The toast comes after startActivity in the same call, and only for a Back request
            // that was not injected.
            if (!home && !injected) {
                activity.showToast("Back cần cầu nối đang hoạt động; đã về Lux Home");
            }
        }
    }

}
