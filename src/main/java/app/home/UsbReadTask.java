package app.home;

import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import app.usb.ByteSink;
import io.fennevia.luxhome.HomeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Runnable with three modes sharing fields. Mode 0 publishes a network status, 1 loads
 * mini-desktop apps and hands them to the UI thread, and any other value reads HVAC lines from
 * USB.
 */
public final class UsbReadTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object stream;
    public final int session;

    public UsbReadTask(NetworkStatusMonitor monitor, int i, DeviceStatus deviceStatus) {
        this.mode = 0;
        this.owner = monitor;
        this.session = i;
        this.stream = deviceStatus;
    }

    public UsbReadTask(Object obj, Object obj2, int i, int i2) {
        this.mode = i2;
        this.owner = obj;
        this.stream = obj2;
        this.session = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                NetworkStatusMonitor monitor = (NetworkStatusMonitor) this.owner;
                int i = this.session;
                DeviceStatus deviceStatus = (DeviceStatus) this.stream;
                // A result from an older generation is dropped, so a late check cannot overwrite a
                // newer status.
                if (i == monitor.generation) {
                    monitor.latest = deviceStatus;
                    monitor.listener.accept(deviceStatus);
                    return;
                }
                return;
            case 1:
                HomeActivity homeActivity = (HomeActivity) this.owner;
                DesktopMiniLayout layout = (DesktopMiniLayout) this.stream;
                int i2 = this.session;
                String string = homeActivity.prefs.getString("mini_desktop_apps", null);
                // With no saved list it falls back to the default camera apps. Only launchable
                // entries are passed on.
                ArrayList filterLaunchable = homeActivity.filterLaunchable(string == null ? homeActivity.defaultCameraApps() : AppUtils.parseComponentList(string));
                homeActivity.runOnUiThread(new DeferredCall(homeActivity, layout, i2, filterLaunchable, 0));
                return;
            default:
                HvacUsbManager hvacUsbManager = (HvacUsbManager) this.owner;
                ByteSink sink = (ByteSink) this.stream;
                int i4 = this.session;
                HashLineParser parser = new HashLineParser();
                byte[] bArr = new byte[1024];
                try {
                    // The loop runs only while this reader's session and stream are still current.
                    // disconnect bumps the session and clears the stream, which ends it after the
                    // next read returns.
                    while (i4 == hvacUsbManager.session && hvacUsbManager.stream == sink) {
                        ArrayList frames = parser.accept(bArr, sink.read(bArr));
                        int size = frames.size();
                        for (int idx = 0; idx < size; idx++) {
                            String str = (String) frames.get(idx);
                            // A newer session or another stream ends this reader
                            if (i4 != hvacUsbManager.session || sink != hvacUsbManager.stream) {
                                break;
                            }
                            // The key is the text before the first comma, for example "#0" from
                            // "#0,...".
                            String substring = str.substring(0, str.indexOf(44));
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            // recentLines keeps insertion order under the manager's lock.
                            // Re-putting an existing key keeps its old position, and the oldest
                            // entries beyond 16 are evicted.
                            synchronized (hvacUsbManager) {
                                hvacUsbManager.recentLines.put(substring, str);
                                while (hvacUsbManager.recentLines.size() > 16) {
                                    LinkedHashMap linkedHashMap = hvacUsbManager.recentLines;
                                    linkedHashMap.remove(linkedHashMap.keySet().iterator().next());
                                }
                            }
                            // A line is broadcast only when its text changed for that key or 5000
                            // ms have passed since the last send. An unchanged line therefore goes
                            // out at most once every 5 s.
                            if (!str.equals(hvacUsbManager.lastLines.get(substring)) || elapsedRealtime - ((Long) hvacUsbManager.lastSentTimes.getOrDefault(substring, 0L)).longValue() >= 5000) {
                                hvacUsbManager.lastLines.put(substring, str);
                                hvacUsbManager.lastSentTimes.put(substring, Long.valueOf(elapsedRealtime));
                                hvacUsbManager.context.sendBroadcast(new Intent("ac_car_newdata").setPackage("io.fennevia.luxlearn").putExtra("data", str).putExtra("source_detail", "direct_usb_changes_or_5s_sample"));
                            }
                            // "#1" lines replace lastFrame. A line that fails to parse is ignored
                            // and the previous frame is kept.
                            if ("#1".equals(substring)) {
                                try {
                                    hvacUsbManager.lastFrame = new TimedPayload(ConfigFrame.parse(str), elapsedRealtime);
                                } catch (IllegalArgumentException e) {
                                }
                            }
                            // Only "#0" lines carry HVAC state. Unparseable ones are skipped
                            // without ending the reader.
                            if (!"#0".equals(substring)) {
                                continue;
                            }
                            HvacFrame parse;
                            try {
                                parse = HvacFrame.parse(str);
                            } catch (IllegalArgumentException e2) {
                                continue;
                            }
                            // The status text changes only on the first frame since start or
                            // disconnect, which both leave lastFrameTime at 0.
                            if (hvacUsbManager.lastFrameTime == 0) {
                                hvacUsbManager.statusText = "USB đang nhận dữ liệu điều hoà";
                            }
                            hvacUsbManager.lastStatus = parse;
                            hvacUsbManager.lastFrameTime = SystemClock.elapsedRealtime();
                            // Ack matching holds the same lock as sendCommand. It compares the
                            // frame captured at send time with this one, and only once ackDeadline
                            // is positive.
                            synchronized (hvacUsbManager) {
                                if (hvacUsbManager.awaitingAck) {
                                    HvacControl pending = hvacUsbManager.pendingCommand;
                                    if (pending != null && hvacUsbManager.ackDeadline > 0 && pending.matchesTransition(hvacUsbManager.pendingBase, parse)) {
                                        hvacUsbManager.awaitingAck = false;
                                        hvacUsbManager.lastWriteMs += 1L;
                                        hvacUsbManager.logLine("ACK " + hvacUsbManager.pendingCommand.command + " " + str);
                                        hvacUsbManager.statusText = "Đã nhận phản hồi: " + hvacUsbManager.pendingCommand.command;
                                        Log.i("LuxHvac", hvacUsbManager.statusText + " -> " + str);
                                        hvacUsbManager.pendingCommand = null;
                                    }
                                }
                            }
                            LaunchConsumer settings = hvacUsbManager.listener;
                            if (settings != null) {
                                // Delivered on the main thread with this session number attached.
                                hvacUsbManager.mainHandler.post(new DeferredCall(hvacUsbManager, i4, settings, str));
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    // An error is reported only if no newer session has started, so it cannot
                    // overwrite a newer status.
                    if (i4 == hvacUsbManager.session) {
                        hvacUsbManager.statusText = "USB ngắt: " + e.getMessage();
                        Log.e("LuxHvac", hvacUsbManager.statusText, e);
                    }
                } finally {
                    // Shared state is cleared only if this stream is still current, so a
                    // replacement stream keeps its own state. The sink is closed in every case,
                    // and close errors are ignored.
                    if (hvacUsbManager.stream == sink) {
                        hvacUsbManager.stream = null;
                        hvacUsbManager.lastStatus = null;
                        hvacUsbManager.lastFrame = null;
                        hvacUsbManager.awaitingAck = false;
                    }
                    try {
                        sink.close();
                    } catch (Exception e3) {
                    }
                }
                return;
        }
    }
}
