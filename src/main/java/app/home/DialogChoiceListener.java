/*
 * Handles choices made in two of the activity's list dialogs. Kind 0 sets the camera mode and
 * saves it to prefs, and any other kind sets up the demo vehicle state for a driving scenario and
 * refreshes the dashboard.
 */
package app.home;

import android.content.ComponentName;
import android.content.DialogInterface;

import io.fennevia.luxhome.HomeActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final HomeActivity activity;

    public DialogChoiceListener(HomeActivity activity, int kind) { this.activity = activity; this.kind = kind; }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0 -> {
                dialog.dismiss();
                // When no parseable component is stored, choice 0 opens the app picker for the
                // camera slot rather than setting a mode.
                ComponentName component = ComponentName.unflattenFromString(activity.prefs.getString("camera_component", ""));
                if (which == 0 && component == null) {
                    activity.pickAppForSlot("camera");
                } else {
                    String mode;
                    // With choice 0, the mode is "fyt" if CameraOverlayView reports the stored
                    // component as active and "embedded" otherwise. Choice 1 gives "external", and
                    // any other index gives "demo".
                    if (which == 0) {
                        mode = CameraOverlayView.isFourCameraActive(activity, component) ? "fyt" : "embedded";
                    } else if (which == 1) {
                        mode = "external";
                    } else {
                        mode = "demo";
                    }
                    // The mode is written and the slot refreshed only when it differs from the
                    // stored mode, which defaults to "demo", so picking the current mode again
                    // does nothing.
                    if (!mode.equals(activity.prefs.getString("camera_mode", "demo"))) {
                        activity.prefs.edit().putString("camera_mode", mode).apply();
                        activity.refreshCameraSlot();
                    }
                }
            }
            default -> {
                // Choice 0 is P, 1-3 are D at increasing speeds, 4 is R
                var demo = (DemoDriveState) activity.vehicleDataSource;
                // which indexes this five-entry table, so any index outside 0-4 throws.
                demo.speed = (new float[]{0.0F, 18.0F, 32.0F, 50.0F, 0.0F})[which];
                // For example, which 2 gives speed 32, gear D, front range 0.8, rear range 1.2 and
                // the front camera angle, while which 4 gives speed 0, gear R, 1.6 and 0.4 and the
                // rear angle.
                demo.gear = which == 4 ? "R" : which == 0 ? "P" : "D";
                demo.frontRange = which == 4 ? 1.6F : 0.8F;
                demo.rearRange = which == 4 ? 0.4F : 1.2F;
                // Manual camera is turned on so the angle set next is kept.
                activity.manualCamera = true;
                activity.cameraAngle = which == 4 ? "Sau" : "Trước";
                activity.refreshDashboard();
            }
        }
    }
}
