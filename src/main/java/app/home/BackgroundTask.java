/*
 * Runs one of five small jobs on a target object, chosen by kind, with value carrying that job's
 * integer argument. Kind 0 gathers a device status snapshot and posts it to the monitor's handler.
 * Kinds 1 to 3 update settings or launcher UI state. Any other kind opens the USB serial port for
 * the HVAC manager and starts a reader thread. The USB job publishes the port only while the
 * manager's session still equals the session captured in value, and it always clears the manager's
 * connecting flag when it ends.
 */
package app.home;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import app.usb.Ch340SerialPort;
import app.usb.HomeCommandHandler;

import java.io.IOException;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final int value;
    /**
     * Must be the type cast in the branch for kind, or run throws ClassCastException.
     */
    public final Object target;

    /**
     * Argument order is target, value, kind, which differs from the field order.
     */
    public BackgroundTask(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DeviceStatusMonitor monitor = (DeviceStatusMonitor) this.target;
                int generation = this.value;
                DeviceStatus deviceStatus;
                try {
                    // A RuntimeException falls back to an unknown status, so a result tagged with
                    // generation is always posted.
                    deviceStatus = monitor.collectSnapshot();
                } catch (RuntimeException e) {
                    deviceStatus = DeviceStatus.unknown();
                }
                // Posting runs the result handling on the handler's thread instead of this one.
                monitor.handler.post(new UsbReadTask(monitor, generation, deviceStatus));
                return;
            case 1:
                PipSettingsPanel panel = (PipSettingsPanel) this.target;
                int presetIndex = this.value;
                // presetIndex must be a valid index into presets, or an
                // ArrayIndexOutOfBoundsException is thrown.
                panel.layout = PipSettingsPanel.presets[presetIndex];
                panel.refresh();
                return;
            case 2:
                LauncherMenuPanel menuPanel = (LauncherMenuPanel) this.target;
                int slot = this.value;
                // The slot is set to null rather than removed, so later items keep their indices;
                // slot must be below the list size.
                menuPanel.items.set(slot, null);
                menuPanel.refreshGrid();
                return;
            case 3:
                MainSettingsDialog settingsView = (MainSettingsDialog) this.target;
                int scrollY = this.value;
                settingsView.scrollView.scrollTo(0, scrollY);
                return;
            default:
                HvacUsbManager manager = (HvacUsbManager) this.target;
                int session = this.value;
                try {
                    // Declared outside the inner try so the catch can close a port that was
                    // created before a later step failed.
                    Ch340SerialPort port = null;
                    try {
                        // The default kind opens the USB stream for this session.
                        UsbDevice device = manager.findDevice();
                        // A missing device and missing permission both become an IOException,
                        // whose message ends up in statusText.
                        if (device == null || !manager.usbManager.hasPermission(device)) {
                            throw new IOException("Thiếu module hoặc quyền USB");
                        }
                        final UsbDeviceConnection connection = manager.usbManager.openDevice(device);
                        if (connection == null) {
                            throw new IOException("Không mở được USB");
                        }
                        port = (Ch340SerialPort) new HomeCommandHandler(device).target;
                        port.attach(connection);
                        port.start();
                        // If session moved on while the port opened, for example value 3 but
                        // manager.session now 4, or the manager was disabled, the new port is
                        // closed and never stored in stream.
                        if (session != manager.session || !manager.isEnabled()) {
                            port.close();
                        } else {
                            manager.stream = port;
                            // Clears data from any earlier stream so it is not shown as current
                            // for the new one.
                            manager.lastStatus = null;
                            manager.lastConfig = null;
                            manager.lastStatusTime = 0L;
                            manager.statusText = "USB đã mở · đang chờ bản tin điều hoà";
                            // The reader gets the same session number; being a daemon, it does not
                            // keep the process alive.
                            Thread thread = new Thread(new UsbReadTask(manager, port, session, 2), "lux-hvac-rx");
                            thread.setDaemon(true);
                            thread.start();
                        }
                    } catch (IOException | RuntimeException e) {
                        // port is still null when the failure came before the port was created, so
                        // there is nothing to close.
                        if (port != null) {
                            try {
                                port.close();
                            } catch (Exception ignored) {
                            }
                        }
                        manager.statusText = "USB: " + e.getMessage();
                        Log.e("LuxHvac", manager.statusText, e);
                    }
                } finally {
                    // Runs on success, on the stale-session path and on failure alike.
                    manager.connecting = false;
                }
                return;
        }
    }
}
