/*
 * Handles three unrelated broadcasts, with kind fixed at construction. Kind 0 shows or hides the
 * camera navigation overlay. Kind 1 feeds raw climate-data frames to a learner. Any other kind
 * reacts to a USB permission result by starting the serial service. Each branch casts the same
 * listener field to its own type and returns without action when the broadcast does not match.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;

import io.fennevia.luxhome.HvacSerialService;

/**
 * The kind selects the listener type: 0 is a CameraNavOverlay, 1 an HvacLearner, any other an
 * HvacUsbManager; a mismatch throws ClassCastException.
 */
public final class MultiReceiver
    extends BroadcastReceiver
    {
    public final Object listener;

    public final int kind;

    private static final int TOGGLE_OVERLAY = 0;
    private static final int LEARN_NEW_RAW = 1;

    public MultiReceiver(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (this.kind) {
            case TOGGLE_OVERLAY: {
                CameraNavOverlay overlay = (CameraNavOverlay) listener;
                // Navigation must be enabled and both extras present; an intent missing either
                // extra leaves the overlay as it was.
                if (overlay.navEnabled && intent.hasExtra("Show") && intent.hasExtra("Show_Full")) {
                    // keepVisible is true only when both flags are true; for example, Show true
                    // with Show_Full false sets it false.
                    overlay.keepVisible = intent.getBooleanExtra("Show", false) && intent.getBooleanExtra("Show_Full", false);
                    overlay.updateOverlay();
                }
                break;
            }
            case LEARN_NEW_RAW: {
                if (!"ac_car_newdata".equals(intent.getAction())) {
                    break;
                }

                SystemClock.elapsedRealtime();
                String frame = null;
                // A runtime exception while reading the extra leaves frame null, and the learner
                // is still called with that null.
                try {
                    frame = intent.getStringExtra("data");
                } catch (final RuntimeException ignored) {}
                ((HvacLearner) listener).acceptRaw(frame);
                break;
            }
            default: {
                // Ignored unless the action is the USB permission action and the manager is
                // enabled.
                if (!"io.fennevia.luxhome.USB_HVAC_PERMISSION".equals(intent.getAction()) ||
                    !((HvacUsbManager) listener).isEnabled()) {
                    break;
                }

                UsbDevice device = ((HvacUsbManager) listener).findDevice();
                // A missing device, or one still without permission, only sets the status text;
                // the service starts only once permission is held.
                if (device == null || !((HvacUsbManager) listener).usbManager.hasPermission(device)) {
                    ((HvacUsbManager) listener).statusText = "Chưa được cấp quyền USB điều hoà";
                } else {
                    Context app = ((HvacUsbManager) listener).context;
                    Intent serviceIntent = new Intent(app, HvacSerialService.class);
                    // The service is started from the manager's stored context, not the context
                    // handed to onReceive.
                    app.startForegroundService(serviceIntent);
                }
                break;
            }
        }
    }
}
