package app.home;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action codes: 0 right content dialog, 1 enable USB, 2 disconnect USB, 3 export JSON to a
 * document, 4 camera slot, anything else copies diagnostics to the clipboard.
 */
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
                HomeActivity rightHost = this.activity;
                int rightState = HomeActivity.STATE_NONE;
                rightHost.showRightContentDialog();
                return;
            case 1:
                HomeActivity usbHost = this.activity;
                HvacUsbManager cgUsb = usbHost.sensorHub;
                // The enabled preference is saved before the device lookup. It stays on even when
                // no device is found or permission is still pending.
                cgUsb.context.getSharedPreferences("lux_home", 0)
                        .edit().putBoolean("hvac_usb_enabled", true).apply();
                UsbDevice cgDev = cgUsb.findDevice();
                if (cgDev == null) {
                    cgUsb.statusText = "Chưa tìm thấy module USB 1a86:7523";
                } else if (cgUsb.usbManager.hasPermission(cgDev)) {
                    cgUsb.context.startForegroundService(new Intent(cgUsb.context,
                            HvacSerialService.class));
                } else {
                    cgUsb.requestPermission(cgDev);
                }
                usbHost.showToast(usbHost.sensorHub.statusText);
                return;
            case 2:
                HomeActivity stopHost = this.activity;
                stopHost.sensorHub.disableUsb();
                stopHost.stopService(new Intent(stopHost, HvacSerialService.class));
                stopHost.showToast("Đã ngắt USB; có thể mở app điều hoà gốc");
                return;
            case 3:
                HomeActivity exportHost = this.activity;
                int exportState = HomeActivity.STATE_NONE;
                Intent exportIntent = new Intent("android.intent.action.CREATE_DOCUMENT")
                        .addCategory("android.intent.category.OPENABLE")
                        .setType("application/json")
                        .putExtra("android.intent.extra.TITLE", "lux-hvac-learning.json");
                try {
                    // 104: request code of the JSON export document
                    exportHost.startActivityForResult(exportIntent, 104);
                    return;
                } catch (RuntimeException e) {
                    exportHost.showToast("Dùng Sao chép JSON trên thiết bị này");
                    return;
                }
            case 4:
                HomeActivity cameraHost = this.activity;
                int cameraState = HomeActivity.STATE_NONE;
                cameraHost.launchSlot("camera");
                return;
            default:
                HomeActivity copyHost = this.activity;
                int copyState = HomeActivity.STATE_NONE;
                ClipboardManager clipboard =
                        copyHost.getSystemService(ClipboardManager.class);
                HvacLearner learner = copyHost.dataReceiver;
                JSONObject cgExport = learner.buildStatusJson();
                // The previous-session snapshot goes under a key marking it as not live. A JSON
                // error leaves it out, and the status is still copied.
                try {
                    JSONObject cgSnap = learner.snapshot;
                    if (cgSnap != null) {
                        cgExport.put("saved_previous_session_not_live", cgSnap);
                    }
                } catch (JSONException ignored) {
                }
                clipboard.setPrimaryClip(ClipData.newPlainText(
                        "Lux HVAC learning", cgExport.toString()));
                copyHost.showToast("Đã sao chép chẩn đoán điều hoà");
        }
    }

}
