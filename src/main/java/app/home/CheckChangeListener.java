/*
 * Saves a switch's checked state to shared preferences and refreshes the screen that owns it; mode
 * 0 drives the camera navigation overlay, and any other mode drives the walk-away request.
 */
package app.home;

import android.app.Activity;
import android.widget.CompoundButton;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.WalkAwaySettingsActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Activity host;
    public final int mode;

    public CheckChangeListener(Activity host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // The host cast depends on mode: a mode 0 listener needs a HomeActivity host, any other
        // mode a WalkAwaySettingsActivity, or a ClassCastException follows.
        switch (mode) {
            case 0: {
                HomeActivity activity = (HomeActivity) host;
                CameraNavOverlay overlay = activity.cameraNavOverlay;
                overlay.prefs.edit().putBoolean("camera_nav_enabled", checked).apply();
                overlay.updateOverlay();
                break;
            }
            default: {
                WalkAwaySettingsActivity activity = (WalkAwaySettingsActivity) host;
                activity.prefs.edit().putBoolean("walkaway_requested", checked).apply();
                // The label is read back from preferences; apply() updates the in-memory values at
                // once, so it already shows the new state.
                activity.statusText.setText(activity.prefs.getBoolean("walkaway_requested", false)
                    ? "Đã lưu yêu cầu bật · Chờ xác minh module" : "Đang tắt · Chưa kích hoạt khoá tự động");
                break;
            }
        }
    }
}
