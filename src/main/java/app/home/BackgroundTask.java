package app.home;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import app.usb.ByteSink;
import app.usb.UsbCommandHandler;

import java.io.IOException;
import java.util.Collections;

/**
 * Runs one of several jobs chosen by kind. value is a request tag, a preset index, a slot index, a
 * scroll offset or a USB session, depending on the kind. Kinds 1 to 3 modify views directly.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    public BackgroundTask(Object obj, int i, int i2) {
        this.kind = i2;
        this.target = obj;
        this.value = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NetworkStatusMonitor networkStatusMonitor = (NetworkStatusMonitor) this.target;
                int i = this.value;
                DeviceStatus deviceStatus;
                try {
                    // A RuntimeException falls back to an unknown status, so a result tagged with
                    // i is always posted.
                    deviceStatus = networkStatusMonitor.collectSnapshot();
                } catch (RuntimeException e) {
                    deviceStatus = DeviceStatus.unknown();
                }
                networkStatusMonitor.handler.post(new UsbReadTask(networkStatusMonitor, i, deviceStatus));
                return;
            case 1:
                PipSettingsPanel pipSettingsPanel = (PipSettingsPanel) this.target;
                int i2 = this.value;
                // i2 must be a valid index into presets, or an ArrayIndexOutOfBoundsException is
                // thrown.
                pipSettingsPanel.layout = PipSettingsPanel.presets[i2];
                pipSettingsPanel.refresh();
                return;
            case 2:
                LauncherMenuPanel launcherMenuPanel = (LauncherMenuPanel) this.target;
                int i3 = this.value;
                // The slot is set to null rather than removed, so the other items keep their
                // positions.
                launcherMenuPanel.items.set(i3, null);
                launcherMenuPanel.refreshGrid();
                return;
            case 3:
                MainSettingsView mainSettingsView = (MainSettingsView) this.target;
                int i4 = this.value;
                mainSettingsView.scrollView.scrollTo(0, i4);
                return;
            default:
                HvacUsbManager hvacController = (HvacUsbManager) this.target;
                int i5 = this.value;
                try {
                    ByteSink byteSink = null;
                    try {
                        // The default kind opens the USB stream for session i5.
                        UsbDevice usbDevice = hvacController.findDevice();
                        if (usbDevice == null || !hvacController.usbManager.hasPermission(usbDevice)) {
                            throw new IOException("Thiếu module hoặc quyền USB");
                        }
                        final UsbDeviceConnection usbDeviceConnection = hvacController.usbManager.openDevice(usbDevice);
                        if (usbDeviceConnection == null) {
                            throw new IOException("Không mở được USB");
                        }
                        byteSink = Collections.singletonList((ByteSink) new UsbCommandHandler(usbDevice).target).get(0);
                        byteSink.attach(usbDeviceConnection);
                        byteSink.start();
                        // The session may have changed, or the controller been disabled, while
                        // opening. In that case the new stream is closed instead of replacing the
                        // current one.
                        if (i5 != hvacController.session || !hvacController.isEnabled()) {
                            byteSink.close();
                        } else {
                            hvacController.stream = byteSink;
                            // The previous stream's status and frame are cleared so they are not
                            // read as current.
                            hvacController.lastStatus = null;
                            hvacController.lastFrame = null;
                            hvacController.lastFrameTime = 0L;
                            hvacController.statusText = "USB đã mở · đang chờ bản tin điều hoà";
                            Thread thread = new Thread(new UsbReadTask(hvacController, byteSink, i5, 2), "lux-hvac-rx");
                            // As a daemon thread, the receive loop does not block JVM exit.
                            thread.setDaemon(true);
                            thread.start();
                        }
                    } catch (IOException | RuntimeException e2) {
                        // Close errors are ignored so that the original error is what gets
                        // reported.
                        if (byteSink != null) {
                            try {
                                byteSink.close();
                            } catch (Exception e3) {
                            }
                        }
                        hvacController.statusText = "USB: " + e2.getMessage();
                        Log.e("LuxHvac", hvacController.statusText, e2);
                    }
                } finally {
                    // connecting is cleared on every outcome, including a stale session.
                    hvacController.connecting = false;
                }
                return;
        }
    }
}
