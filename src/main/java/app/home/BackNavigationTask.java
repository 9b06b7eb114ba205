package app.home;

import android.content.Intent;

import io.fennevia.luxhome.HomeActivity;

/** Runnable that returns from external surfaces to Lux Home. */
public final class BackNavigationTask implements Runnable {
    public final HomeActivity activity;
    public final boolean connected;
    public final boolean cancelled;

    public BackNavigationTask(HomeActivity activity, boolean connected, boolean cancelled) {
        this.activity = activity;
        this.connected = connected;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        HomeActivity activity = this.activity;
        // Does nothing once the activity is destroyed.
        if (!activity.isDestroyed()) {
            // Connected: return home with no toast. Disconnected and not cancelled: return home
            // and show the toast. Disconnected and cancelled: do nothing.
            if (connected || !cancelled) {
                if (activity.overlayHelper != null) {
                    activity.overlayHelper.dismiss();
                }
                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity in the task instead of
                // stacking a new one.
                activity.startActivity(new Intent(activity, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            if (!connected && !cancelled) {
                activity.showToast("Back cần cầu nối đang hoạt động; đã về Lux Home");
            }
        }
    }

}
