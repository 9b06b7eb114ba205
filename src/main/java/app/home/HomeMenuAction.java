/*
 * Carries one menu action code and performs it on the HomeActivity when run, so callers can hand
 * it around as a deferred action. It reads activity state such as mainSettings and the destroyed
 * flag only at run time.
 */
package app.home;

import android.app.Dialog;

import io.fennevia.luxhome.HomeActivity;

public final class HomeMenuAction implements Runnable {
    public final int action;
    public final HomeActivity activity;

    public HomeMenuAction(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // The action code picks the work. Codes 0–4 change the right pane or open a picker, 5
        // starts layout editing, and any other code refreshes the open overlay.
        switch (action) {
            case 0 -> activity.setRightContent(RightContent.CAMERA);
            case 1 -> activity.setRightContent(RightContent.DESKTOP);
            // Uses the same right-slot picker call as choosing APPLICATION without a stored
            // component.
            case 2 -> activity.pickAppForSlot("right");
            case 3 -> activity.showCameraSourceDialog();
            case 4 -> activity.setRightContent(RightContent.EMPTY);
            case 5 -> {
                Dialog oldDialog = activity.mainSettings;
                // Any open overlay is dismissed before layout editing starts.
                if (oldDialog != null) oldDialog.dismiss();
                // Editing starts whether or not an overlay was open.
                activity.dashboardView.startLayoutEditing();
            }
            default -> {
                // The refresh is skipped once the activity is destroyed or when no overlay is
                // open.
                if (!activity.isDestroyed() && activity.mainSettings != null) activity.mainSettings.refresh();
            }
        }
    }
}
