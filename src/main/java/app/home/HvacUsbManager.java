/*
 * Owns the serial link to the climate module for the whole process. connect increments the session
 * and hands the open to the single-thread executor. The read loop stops once the session it
 * started with is no longer current, so disconnect, which increments it again, ends it.
 * sendCommand sets awaitingAck and records the status at send time, and the read loop clears the
 * flag when a later status frame shows the expected change; until then canSend refuses new
 * commands. Status, config and status text are volatile because the reader thread writes them and
 * other threads read them.
 */
package app.home;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.usb.Ch340SerialPort;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HvacUsbManager {
    /**
     * Set only through getInstance.
     */
    public static HvacUsbManager instance;
    public HvacControl pendingCommand;
    /**
     * The open port, or null when disconnected. The reader compares it by identity to learn
     * whether it is still the active one.
     */
    public volatile Ch340SerialPort stream;
    public volatile HvacFrame lastStatus;
    public volatile TimedPayload lastConfig;
    public volatile long lastStatusTime;
    public volatile boolean connecting;
    /**
     * Incremented on every connect and disconnect, so work started under an earlier value can tell
     * it is outdated.
     */
    public volatile int session;
    public volatile String statusText;
    public volatile boolean awaitingAck;
    public HvacFrame pendingBase;
    public float pendingValue;
    public long sendTimeMs;
    public long ackCount;
    public long sequence;
    public long txCount;
    public volatile LaunchConsumer listener;
    public final Context context;
    public final UsbManager usbManager;
    /**
     * Holds the latest line per key. The reader caps it at 16 entries, oldest first.
     */
    public final LinkedHashMap recentLines = new LinkedHashMap();
    /**
     * Together with lastSentTimes, records the last broadcast line and its time per key, used to
     * throttle broadcasts.
     */
    public final ConcurrentHashMap lastLines = new ConcurrentHashMap();
    public final ConcurrentHashMap lastSentTimes = new ConcurrentHashMap();
    public final UsbReconnectState reconnectState = new UsbReconnectState();
    /**
     * Holds timestamped log lines, at most 32, filled by logLine.
     */
    public final ArrayDeque log = new ArrayDeque();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public HvacUsbManager(Context context) {
        this.reconnectState.firstAttemptAt = -1L;
        this.reconnectState.deviceName = "";
        this.reconnectState.permissionAskedFor = "";
        this.statusText = "USB điều hoà chưa kết nối";
        MultiReceiver receiver = new MultiReceiver(this, 2);
        this.context = context;
        this.usbManager = context.getSystemService(UsbManager.class);
        IntentFilter intentFilter = new IntentFilter("io.fennevia.luxhome.USB_HVAC_PERMISSION");
        // From API 33 the receiver is registered as not exported, so only this app can deliver the
        // permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static synchronized HvacUsbManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new HvacUsbManager(context.getApplicationContext());
        }
        return instance;
    }

    public final void disableUsb() {
        // apply writes asynchronously. disconnect follows at once without waiting for it.
        this.context.getSharedPreferences("lux_home", Context.MODE_PRIVATE).edit().putBoolean("hvac_usb_enabled", false).apply();
        disconnect();
    }

    public final boolean isEnabled() {
        // USB counts as enabled when the preference was never written.
        return this.context.getSharedPreferences("lux_home", Context.MODE_PRIVATE).getBoolean("hvac_usb_enabled", true);
    }

    public final void disconnect() {
        // Incrementing the session first makes a running reader leave its loop at its next check.
        this.session++;
        this.awaitingAck = false;
        this.lastStatus = null;
        this.lastConfig = null;
        this.lastStatusTime = 0L;
        Ch340SerialPort sink = this.stream;
        this.stream = null;
        this.statusText = "Đã ngắt USB điều hoà";
        // The old port is passed to TargetAction on the executor instead of being handled on the
        // caller's thread.
        if (sink != null) {
            this.executor.execute(new TargetAction(sink, 15));
        }
    }

    public final UsbDevice findDevice() {
        UsbDevice found = null;
        for (UsbDevice device : this.usbManager.getDeviceList().values()) {
            // Matches one fixed vendor and product ID pair. Zero matches and two or more both
            // yield null, and only the duplicate case changes statusText.
            if (device.getVendorId() == 6790 && device.getProductId() == 29987) {
                if (found != null) {
                    this.statusText = "Có nhiều USB Serial giống nhau; chưa chọn module";
                    return null;
                }
                found = device;
            }
        }
        return found;
    }

    public final void connect() {
        // Ignored while a port is open or an open is in progress, so repeated calls don't start
        // parallel opens.
        if (this.stream != null || this.connecting) {
            return;
        }
        this.connecting = true;
        int newSession = this.session + 1;
        this.session = newSession;
        this.executor.execute(new BackgroundTask(this, newSession, 4));
    }

    public final boolean canSend(HvacControl hvacControl) {
        Float readValue;
        // Requires an open port, no unacknowledged command, a status frame at most 2000 ms old, a
        // readable value for the control, and for auto controls that auto is not already on. For
        // example, status at 10000 ms and now 12100 ms gives 2100 > 2000, so sending is refused.
        return this.stream != null && !this.awaitingAck && this.lastStatus != null && SystemClock.elapsedRealtime() - this.lastStatusTime <= 2000 && (readValue = hvacControl.readValue(this.lastStatus)) != null && (!hvacControl.isAuto() || readValue.floatValue() != 1.0f);
    }

    public final void requestPermission(UsbDevice usbDevice) {
        this.statusText = "Chờ cấp quyền USB";
        // FLAG_IMMUTABLE is required from API 31. Request code 44 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent.
        this.usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(this.context, 44, new Intent("io.fennevia.luxhome.USB_HVAC_PERMISSION").setPackage(this.context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0)));
    }

    public final boolean sendCommand(HvacControl hvacControl) {
        synchronized (this) {
            // Checked before canSend, so pressing auto while auto is on sets its own status text
            // instead of returning false silently.
            if (hvacControl.isAuto() && this.lastStatus != null && Float.valueOf(1.0f).equals(hvacControl.readValue(this.lastStatus))) {
                this.statusText = "AUTO đang bật; chỉnh quạt để về chế độ thủ công";
                return false;
            }
            if (!canSend(hvacControl)) {
                return false;
            }
            // Sequence numbers start at 1 and grow by one with each accepted send.
            long sequenceNumber = this.sequence + 1;
            this.sequence = sequenceNumber;
            this.awaitingAck = true;
            this.pendingCommand = hvacControl;
            // The status at send time becomes the baseline that the next "#0" frame is matched
            // against. sendTimeMs stays 0 here, and the reader matches only once it is positive.
            this.pendingBase = this.lastStatus;
            this.pendingValue = hvacControl.readValue(this.pendingBase).floatValue();
            this.sendTimeMs = 0L;
            // The sender receives the session, port and sequence number as they stand at this
            // moment.
            this.executor.execute(new CommandSender(this, this.session, this.stream, hvacControl, sequenceNumber));
            return true;
        }
    }

    public final synchronized void logLine(String line) {
        // Entries use wall-clock milliseconds, unlike the elapsedRealtime values used for
        // staleness checks.
        this.log.addLast(System.currentTimeMillis() + " " + line);
        while (this.log.size() > 32) {
            this.log.removeFirst();
        }
    }
}
