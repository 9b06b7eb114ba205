package app.home;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.HvacSerialService;

/**
 * Reposts itself on the activity handler only while resumed is set. kind 0 updates the clock each
 * minute, kind 1 ticks the dashboard every 500 ms, and any other kind trims memory every 5
 * minutes.
 */
public final class HomePeriodicTask implements Runnable {
    public final int kind;
    public final HomeActivity activity;

    public HomePeriodicTask(HomeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Aligned to the minute: at 12:00:45.300 the delay is 14,700 ms.
                activity.updateClock();
                if (activity.resumed) {
                    // next tick on the next full minute
                    activity.mainHandler.postDelayed(this, 60000L - System.currentTimeMillis() % 60000L);
                }
                return;
            case 1:
                if (activity.embedsPaused || activity.dashboardView == null) {
                    // Clearing the label forces showHvacFrame on the first tick once the
                    // dashboard is back.
                    activity.lastHvacFrameText = null;
                } else {
                    activity.applyReadings(activity.vehicleDataSource.read(SystemClock.elapsedRealtime()));
                    HvacFrame snapshot = activity.hvacLearner.freshCandidate();
                    String label = snapshot == null ? "stale" : snapshot.raw;
                    long now = SystemClock.elapsedRealtime();
                    // Gate that limits the USB reconnect check to once every 2 s, although the
                    // tick runs every 500 ms.
                    if (now >= activity.nextUsbCheckTime) {
                        HvacUsbManager usb = activity.hvacUsb;
                        activity.nextUsbCheckTime = now + 2000L;
                        // A snapshot arriving while no stream is open means data comes in another
                        // way, so no reconnect is tried.
                        boolean receivingElsewhere = snapshot != null && usb.stream == null;
                        boolean focused = activity.openDialogCount == 0
                                && activity.getWindow().getDecorView().hasWindowFocus();
                        UsbDevice device = usb.findDevice();
                        UsbReconnectState session = usb.reconnectState;
                        long time = SystemClock.elapsedRealtime();
                        boolean enabled = usb.isEnabled();
                        String deviceName;
                        if (device == null) {
                            deviceName = "";
                        } else {
                            deviceName = device.getDeviceName();
                        }
                        boolean permitted = device != null && usb.usbManager.hasPermission(device);
                        boolean busy = usb.stream != null || usb.connecting;
                        // A negative firstAttemptAt marks a fresh session.
                        if (session.firstAttemptAt < 0L) {
                            // the first reconnect attempt waits 12 s
                            long first = 12000L + time;
                            session.firstAttemptAt = first;
                            session.nextAttemptAt = first;
                        }
                        // A different device name clears permissionAskedFor, so permission may be requested
                        // again for that device.
                        if (!session.deviceName.equals(deviceName)) {
                            session.deviceName = deviceName;
                            session.permissionAskedFor = "";
                        }
                        // 1 = nothing to do, 2 = start the serial service, 3 = ask for USB permission
                        int action;
                        // Every start or permission request moves nextAttemptAt 15 s ahead, which
                        // spaces attempts at least 15 s apart. Permission is asked only while the
                        // window has focus with no overlays, and once per device name.
                        if (enabled && !busy && !receivingElsewhere && !deviceName.isEmpty()
                                && time >= session.nextAttemptAt) {
                            if (permitted) {
                                session.nextAttemptAt = time + 15000L;
                                action = 2;
                            } else if (focused && !session.permissionAskedFor.equals(deviceName)) {
                                session.permissionAskedFor = deviceName;
                                session.nextAttemptAt = time + 15000L;
                                action = 3;
                            } else {
                                action = 1;
                            }
                        } else {
                            action = 1;
                        }
                        if (action != 1) {
                            try {
                                if (action == 3) {
                                    usb.requestPermission(device);
                                } else {
                                    usb.context.startForegroundService(new Intent(usb.context, HvacSerialService.class));
                                }
                            } catch (RuntimeException e) {
                                usb.statusText = "Chưa nối lại được USB: " + e.getClass().getSimpleName();
                                Log.w("LuxHvac", usb.statusText, e);
                            }
                        }
                    }
                    // Navigation is redrawn only when the label changes. A null snapshot always
                    // maps to "stale".
                    if (!activity.demoMode) {
                        if (!label.equals(activity.lastHvacFrameText)) {
                            activity.dashboardView.showHvacFrame(snapshot);
                            activity.lastHvacFrameText = label;
                        }
                        activity.dashboardView.applyHvacAvailability(activity.hvacUsb);
                        activity.dashboardView.updateVehicleData(activity.fytService.snapshot());
                    }
                }
                if (activity.resumed) {
                    activity.mainHandler.postDelayed(this, 500L);
                }
                return;
            default:
                if (activity.resumed) {
                    // Trimming is on when the preference has never been set.
                    if (activity.prefs.getBoolean("memory_auto_trim", true)) {
                        activity.releaseMemory(false);
                    }
                    activity.mainHandler.postDelayed(this, 300000L);
                }
                return;
        }
    }
}
