package app.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton created on the first getInstance call.
 */
public final class FytConnectionManager {
    public static FytConnectionManager instance;

    public final Context context;
    public final PendingSettings state;
    /**
     * One worker thread, so background tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean refreshing = new AtomicBoolean();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public volatile ServiceBinder listener;
    public volatile String statusText = "Chưa kết nối FYT";

    public FytConnectionManager(Context context) {
        PendingSettings settings = new PendingSettings();
        // -1 means never set, and every freshness test in snapshot requires a timestamp >= 0.
        settings.lastUpdateTime = -1L;
        settings.lastSentTime = -1L;
        settings.lastReceivedTime = -1L;
        state = settings;
        this.context = context;
    }

    public static synchronized FytConnectionManager getInstance(Context context) {
        // Holds the application context, so a passed Activity is never retained.
        if (instance == null) instance = new FytConnectionManager(context.getApplicationContext());
        return instance;
    }

    // Builds a status view of the latest CAN values; readings older than 5 s are treated as missing.
    public final FytStatus snapshot() {
        // elapsedRealtime is monotonic, and the now >= timestamp tests reject stamps ahead of it.
        long now = SystemClock.elapsedRealtime();
        synchronized (state) {
            boolean speedFresh = state.dirty && Integer.valueOf(3407923).equals(state.pendingTemp) &&
                Integer.valueOf(1).equals(state.pendingMode) && state.pendingFan != null && state.pendingFan >= 0 &&
                state.pendingFan <= 35000 && state.lastUpdateTime >= 0 && now >= state.lastUpdateTime &&
                now - state.lastUpdateTime <= 5000L;
            // Every field below is null unless profileValid holds. RPM also needs mode 1 and 1..12000
            // within 5 s of lastSentTime. Voltage needs 600..1800 and is divided by 100, so 1250
            // becomes 12.5.
            boolean profileValid = state.dirty && Integer.valueOf(3407923).equals(state.pendingTemp);
            Integer rpm = profileValid && Integer.valueOf(1).equals(state.pendingMode) && state.pendingAirflow != null && state.pendingAirflow > 0 &&
                    state.pendingAirflow <= 12000 && state.lastSentTime >= 0 && now >= state.lastSentTime && now - state.lastSentTime <= 5000L
                ? state.pendingAirflow : null;
            Float batteryV = profileValid && state.pendingZone != null && state.pendingZone >= 600 && state.pendingZone <= 1800 &&
                state.lastReceivedTime >= 0 && now >= state.lastReceivedTime && now - state.lastReceivedTime <= 5000L
                ? state.pendingZone / 100f : null;
            // null when not valid, false for mode 0, bit 0x20000 of pendingSpeed for mode 1,
            // otherwise null.
            Boolean reversing = !profileValid ? null : Integer.valueOf(0).equals(state.pendingMode) ? Boolean.FALSE : Integer.valueOf(1).equals(state.pendingMode) && state.pendingSpeed != null
                ? (state.pendingSpeed & 0x20000) != 0 : null;
            // Fan / 100 is rounded half up, so 2450 gives 25. The age is -1 when never updated and
            // never negative otherwise. Raw pending values are passed through whatever the
            // freshness.
            return new FytStatus(speedFresh ? (int) Math.round(state.pendingFan / 100.0) : 0, speedFresh ? "CAN" : "CHỜ CAN",
                speedFresh, state.pendingTemp, state.pendingMode, state.pendingFan,
                state.lastUpdateTime < 0 ? -1 : Math.max(0, now - state.lastUpdateTime), rpm, batteryV, state.pendingAirflow,
                state.pendingZone, reversing, state.pendingSpeed);
        }
    }

}
