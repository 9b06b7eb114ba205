/*
 * Runs one home-screen action per action code. Code 0 opens the right content dialog. Code 1 turns
 * HVAC USB on and then either starts the serial service or asks for USB permission. Code 2 turns
 * it off and stops the service. Code 3 asks for a JSON export document and code 4 launches the
 * camera slot. Any other code copies the HVAC diagnostics JSON to the clipboard.
 */
package app.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeActionClickListener implements View.OnClickListener {
    public final int action;
    public final HomeActivity activity;

    public HomeActionClickListener(HomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                activity.showRightContentDialog();
                return;
            case 1:
                HvacUsbManager manager = activity.hvacUsb;
                // The enabled flag is saved before the device lookup, so it stays set even when no
                // module is found.
                manager.context.getSharedPreferences("lux_home", Context.MODE_PRIVATE)
                        .edit().putBoolean("hvac_usb_enabled", true).apply();
                UsbDevice device = manager.findDevice();
                if (device == null) {
                    manager.statusText = "Chưa tìm thấy module USB 1a86:7523";
                } else if (manager.usbManager.hasPermission(device)) {
                    manager.context.startForegroundService(new Intent(manager.context,
                            HvacSerialService.class));
                } else {
                    manager.requestPermission(device);
                }
                // The toast shows whatever status text the manager holds after the branch above.
                // Only the no-device case sets that text in this method.
                activity.showToast(activity.hvacUsb.statusText);
                return;
            case 2:
                activity.hvacUsb.disableUsb();
                activity.stopService(new Intent(activity, HvacSerialService.class));
                activity.showToast("Đã ngắt USB; có thể mở app điều hoà gốc");
                return;
            case 3:
                Intent exportIntent = new Intent("android.intent.action.CREATE_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE")
                        .setType("application/json")
                        .putExtra("android.intent.extra.TITLE", "lux-hvac-learning.json");
                try {
                    // 104: request code of the JSON export document
                    activity.startActivityForResult(exportIntent, 104);
                    return;
                } catch (RuntimeException e) {
                    activity.showToast("Dùng Sao chép JSON trên thiết bị này");
                    return;
                }
            case 4:
                activity.launchSlot("camera");
                return;
            default:
                ClipboardManager clipboard =
                        activity.getSystemService(ClipboardManager.class);
                HvacLearner learner = activity.hvacLearner;
                JSONObject status = learner.buildStatusJson();
                // The previous session's snapshot is added under a key that marks it as not live.
                // A JSONException is ignored, so the live status is still copied.
                try {
                    JSONObject snapshot = learner.previousSnapshot;
                    if (snapshot != null) {
                        status.put("saved_previous_session_not_live", snapshot);
                    }
                } catch (JSONException ignored) {
                }
                clipboard.setPrimaryClip(ClipData.newPlainText(
                        "Lux HVAC learning", status.toString()));
                activity.showToast("Đã sao chép chẩn đoán điều hoà");
        }
    }

}
