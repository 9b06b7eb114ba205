/*
 * Does one of three jobs, chosen by mode. Mode 0 delivers a device status if its generation is
 * still current. Mode 1 loads the saved mini-desktop app list and posts it to the UI thread. Any
 * other mode is the serial read loop for HvacUsbManager: it turns incoming bytes into lines, keeps
 * recent lines per key, throttles rebroadcasts, updates config and status frames, matches pending
 * command acks and forwards lines to the listener. That loop ends when its session or port is no
 * longer current, or on an I/O or runtime error, and closes its port in a finally block.
 */
package app.home;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import app.usb.Ch340SerialPort;
import io.fennevia.luxhome.HomeActivity;

import java.io.IOException;
import java.util.ArrayList;

public final class UsbReadTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object stream;
    public final int session;

    /**
     * Builds a mode 0 task. The stored session is the monitor's generation at creation time.
     */
    public UsbReadTask(DeviceStatusMonitor monitor, int generation, DeviceStatus deviceStatus) {
        this.mode = 0;
        this.owner = monitor;
        this.session = generation;
        this.stream = deviceStatus;
    }

    public UsbReadTask(Object owner, Object stream, int session, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.stream = stream;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                DeviceStatusMonitor monitor = (DeviceStatusMonitor) this.owner;
                DeviceStatus deviceStatus = (DeviceStatus) this.stream;
                // A newer generation means this status is stale, so it is dropped.
                if (session == monitor.generation) {
                    monitor.latest = deviceStatus;
                    monitor.listener.accept(deviceStatus);
                    return;
                }
                return;
            case 1:
                HomeActivity activity = (HomeActivity) this.owner;
                DesktopMiniLayout layout = (DesktopMiniLayout) this.stream;
                String saved = activity.prefs.getString("mini_desktop_apps", null);
                // With no saved list the defaults are used, and either list then goes through
                // filterLaunchable.
                ArrayList apps = activity.filterLaunchable(saved == null ? activity.defaultDesktopApps() : AppUtils.parseComponentList(saved));
                // The result is applied on the UI thread, with the session passed along.
                activity.runOnUiThread(new DeferredCall(activity, layout, session, apps, 0));
                return;
            default:
                HvacUsbManager manager = (HvacUsbManager) this.owner;
                Ch340SerialPort sink = (Ch340SerialPort) this.stream;
                HashLineParser parser = new HashLineParser();
                byte[] buffer = new byte[1024];
                try {
                    while (session == manager.session && manager.stream == sink) {
                        ArrayList frames = parser.accept(buffer, sink.read(buffer));
                        int size = frames.size();
                        for (int idx = 0; idx < size; idx++) {
                            String line = (String) frames.get(idx);
                            // A newer session or another stream ends this reader
                            if (session != manager.session || sink != manager.stream) {
                                break;
                            }
                            // The key is the text before the first comma (char 44), e.g. "#0" for
                            // "#0,...". A line without a comma makes substring throw, which the
                            // RuntimeException handler catches, ending the reader.
                            String key = line.substring(0, line.indexOf(44));
                            long now = SystemClock.elapsedRealtime();
                            synchronized (manager) {
                                manager.recentLines.put(key, line);
                                // Evicts in insertion order. Putting an existing key again keeps
                                // its old position.
                                while (manager.recentLines.size() > 16) {
                                    manager.recentLines.remove(manager.recentLines.keySet().iterator().next());
                                }
                            }
                            // A line is rebroadcast when it differs from the last one sent for its
                            // key or when 5000 ms have passed. The same line at 0 and 3000 ms is
                            // skipped the second time and sent again at 5000 ms. A key never sent
                            // counts from time 0.
                            if (!line.equals(manager.lastLines.get(key)) || now - ((Long) manager.lastSentTimes.getOrDefault(key, 0L)).longValue() >= 5000) {
                                manager.lastLines.put(key, line);
                                manager.lastSentTimes.put(key, Long.valueOf(now));
                                // Addressed by package to one other app, carrying the raw line and
                                // a fixed source tag.
                                manager.context.sendBroadcast(new Intent("ac_car_newdata").setPackage("io.fennevia.luxlearn").putExtra("data", line).putExtra("source_detail", "direct_usb_changes_or_5s_sample"));
                            }
                            // "#1" lines replace lastConfig. A line that fails to parse is ignored
                            // and the previous frame is kept.
                            if ("#1".equals(key)) {
                                try {
                                    manager.lastConfig = new TimedPayload(ConfigFrame.parse(line), now);
                                } catch (IllegalArgumentException e) {
                                }
                            }
                            if (!"#0".equals(key)) {
                                continue;
                            }
                            HvacFrame frame;
                            try {
                                frame = HvacFrame.parse(line);
                            } catch (IllegalArgumentException e2) {
                                continue;
                            }
                            // The status text changes only on the first frame since start or
                            // disconnect, which both leave lastStatusTime at 0.
                            if (manager.lastStatusTime == 0) {
                                manager.statusText = "USB đang nhận dữ liệu điều hoà";
                            }
                            manager.lastStatus = frame;
                            // canSend measures its 2000 ms freshness check from this timestamp.
                            manager.lastStatusTime = SystemClock.elapsedRealtime();
                            // Ack matching holds the same lock as sendCommand. It compares the
                            // frame captured at send time with this one, and only once sendTimeMs
                            // is positive.
                            synchronized (manager) {
                                if (manager.awaitingAck) {
                                    HvacControl pending = manager.pendingCommand;
                                    if (pending != null && manager.sendTimeMs > 0 && pending.matchesTransition(manager.pendingBase, frame)) {
                                        // Clearing awaitingAck lets canSend accept the next
                                        // command.
                                        manager.awaitingAck = false;
                                        manager.ackCount += 1L;
                                        manager.logLine("ACK " + manager.pendingCommand.command + " " + line);
                                        manager.statusText = "Đã nhận phản hồi: " + manager.pendingCommand.command;
                                        Log.i("LuxHvac", manager.statusText + " -> " + line);
                                        manager.pendingCommand = null;
                                    }
                                }
                            }
                            LaunchConsumer listener = manager.listener;
                            if (listener != null) {
                                // Listener calls are posted to the main looper, and the session
                                // travels along with the line.
                                manager.mainHandler.post(new DeferredCall(manager, session, listener, line));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // Errors after a disconnect or reconnect stay silent, because the session has
                    // already moved on.
                    if (session == manager.session) {
                        manager.statusText = "USB ngắt: " + e.getMessage();
                        Log.e("LuxHvac", manager.statusText, e);
                    }
                } finally {
                    // Shared state is cleared only if this reader's port is still the active one,
                    // so a newer connection's state is not wiped.
                    if (manager.stream == sink) {
                        manager.stream = null;
                        manager.lastStatus = null;
                        manager.lastConfig = null;
                        manager.awaitingAck = false;
                    }
                    try {
                        // Close errors are ignored, and the port is dropped either way.
                        sink.close();
                    } catch (Exception e3) {
                    }
                }
                return;
        }
    }
}
