/*
 * Handles clicks on buttons in a dialog, using the action code fixed at construction. Code 0 swaps
 * the dialog for a scrollable list of HVAC control buttons. Code 1 hands over to another app's
 * launch intent, and code 2 opens the overlay permission screen. Each path dismisses the given
 * dialog only once it can go ahead; the early returns leave the dialog open. The paths reach
 * directly into HomeActivity members (hvacUsb, cameraNavOverlay, safeStart, showDialog, showToast)
 * and into the overlay's prefs, handler and hideTask, so changing those members affects this
 * class. The clicked view is never used.
 */
package app.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;

/**
 * Handles four dialog buttons, chosen by the action code. Codes 0, 1 and 2 are distinct cases, and
 * any other value runs the camera overlay preview.
 */
public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;
    public final AlertDialog dialog;

    public DialogButtonListener(HomeActivity activity, AlertDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Dismissed first, so the new dialog replaces this one rather than stacking on top
                // of it.
                this.dialog.dismiss();
                LinearLayout content = new LinearLayout(activity);
                content.setOrientation(LinearLayout.VERTICAL);
                // Padding is in raw pixels, not dp.
                content.setPadding(20, 8, 20, 8);
                TextView intro = new TextView(activity);
                intro.setText("Lấy gió / ION là bật-tắt. AUTO chỉ bật; chỉnh quạt để về thủ công. Mỗi lần bấm gửi 1 lệnh và ghi nhận phản hồi; không tự gửi lại.");
                content.addView(intro);
                // The controls array and the label array are matched by index, and the loop bound
                // is fixed at 6. Adding a control means adding its label at the same index and
                // raising the bound.
                HvacControl[] controls = {HvacControl.RECIRCULATION, HvacControl.ION, HvacControl.DRIVER_AUTO, HvacControl.PASSENGER_AUTO, HvacControl.FRONT_DEFOG, HvacControl.SYNC};
                String[] labels = {"Lấy gió INSIDE / OUTSIDE", "ION", "Bật AUTO bên lái", "Bật AUTO bên phụ", "Sấy kính trước", "SYNC hai vùng"};
                for (int i = 0; i < 6; i++) {
                    HvacControl control = controls[i];
                    Button button = new Button(activity);
                    // The button text joins the label and the control's command string, so the
                    // command value shows on the button.
                    button.setText(labels[i] + " · " + control.command);
                    button.setAllCaps(false);
                    // Each button gets its own ActionClickListener with code 3 and the control it
                    // stands for.
                    button.setOnClickListener(new ActionClickListener(activity, control, 3));
                    content.addView(button);
                }
                TextView note = new TextView(activity);
                note.setText("Sấy kính sau: app gốc có icon nhưng chưa có hàm gửi lệnh. Khoá cửa: chỉ học mã cấu hình, chưa có lệnh khoá ngay đã xác minh. Danh mục được lưu trong app; không thử mã #1 tại đây.");
                content.addView(note);
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(content);
                // Shown through the activity's showDialog; the close button's null listener only
                // dismisses the dialog.
                activity.showDialog(new AlertDialog.Builder(activity).setTitle("Học nút bổ sung · HVAC").setView(scroll).setPositiveButton("Đóng", null).create());
                return;
            case 1:
                // The sensor hub and the serial service are stopped only when the package
                // exists. When the app is missing they keep running and only the toast is shown.
                Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage("com.car_app");
                if (launchIntent == null) {
                    this.activity.showToast("Chưa có app AC Vinfast LUX trên thiết bị này");
                    return;
                } else {
                    // Order matters: disconnect, stop the service, dismiss, then launch through
                    // safeStart.
                    this.activity.hvacUsb.disconnect();
                    this.activity.stopService(new Intent(this.activity, HvacSerialService.class));
                    this.dialog.dismiss();
                    this.activity.safeStart(launchIntent);
                    return;
                }
            case 2:
                this.dialog.dismiss();
                // The package: URI points the system screen at this app's own overlay permission.
                this.activity.safeStart(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.activity.getPackageName())));
                return;
            default:
                // Without overlay permission the dialog stays open, so the permission button (code
                // 2) is still reachable.
                if (!Settings.canDrawOverlays(this.activity.cameraNavOverlay.context)) {
                    this.activity.showToast("Cấp quyền hiển thị trước khi xem thử");
                    return;
                } else {
                    this.dialog.dismiss();
                    CameraNavOverlay overlay = this.activity.cameraNavOverlay;
                    // The preview also persists the enabled flag, so it stays on after the preview
                    // ends.
                    overlay.prefs.edit().putBoolean("camera_nav_enabled", true).apply();
                    // updateOverlay runs once after the enabled flag is written and again after
                    // the deadline is set, so each change is applied in turn.
                    overlay.updateOverlay();
                    // uptimeMillis is the clock that Handler.postDelayed uses, so this deadline
                    // and the posted hide are measured on the same time base.
                    overlay.visibleUntil = SystemClock.uptimeMillis() + 30000;
                    overlay.updateOverlay();
                    // Removing first keeps only one pending hide when the preview is started
                    // repeatedly.
                    overlay.handler.removeCallbacks(overlay.hideTask);
                    // The hide is posted 50 ms after the 30 000 ms deadline (30 050 ms), so it
                    // runs once visibleUntil has passed.
                    overlay.handler.postDelayed(overlay.hideTask, 30050L);
                    return;
                }
        }
    }
}
