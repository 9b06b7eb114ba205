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
    public final CanReadings state;
    /**
     * One worker thread, so background tasks run one at a time in submission order.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean refreshing = new AtomicBoolean();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public volatile FytServiceConnection connection;
    public volatile String statusText = "Chưa kết nối FYT";

    public FytConnectionManager(Context context) {
        CanReadings settings = new CanReadings();
        // -1 means never set, and every freshness test in snapshot requires a timestamp >= 0.
        settings.can105Time = -1L;
        settings.can106Time = -1L;
        settings.can101Time = -1L;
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
            boolean speedFresh = state.connected && Integer.valueOf(3407923).equals(state.profile) &&
                Integer.valueOf(1).equals(state.acc) && state.rawCan105 != null && state.rawCan105 >= 0 &&
                state.rawCan105 <= 35000 && state.can105Time >= 0 && now >= state.can105Time &&
                now - state.can105Time <= 5000L;
            // Every field below is null unless profileValid holds. RPM also needs mode 1 and 1..12000
            // within 5 s of can106Time. Voltage needs 600..1800 and is divided by 100, so 1250
            // becomes 12.5.
            boolean profileValid = state.connected && Integer.valueOf(3407923).equals(state.profile);
            Integer rpm = profileValid && Integer.valueOf(1).equals(state.acc) && state.rawCan106 != null && state.rawCan106 > 0 &&
                    state.rawCan106 <= 12000 && state.can106Time >= 0 && now >= state.can106Time && now - state.can106Time <= 5000L
                ? state.rawCan106 : null;
            Float batteryV = profileValid && state.rawCan101 != null && state.rawCan101 >= 600 && state.rawCan101 <= 1800 &&
                state.can101Time >= 0 && now >= state.can101Time && now - state.can101Time <= 5000L
                ? state.rawCan101 / 100f : null;
            // null when not valid, false for mode 0, bit 0x20000 of main134 for mode 1,
            // otherwise null.
            Boolean reversing = !profileValid ? null : Integer.valueOf(0).equals(state.acc) ? Boolean.FALSE : Integer.valueOf(1).equals(state.acc) && state.main134 != null
                ? (state.main134 & 0x20000) != 0 : null;
            // CAN 105 / 100 is rounded half up, so 2450 gives 25. The age is -1 when never updated and
            // never negative otherwise. Raw readings are passed through whatever the
            // freshness.
            return new FytStatus(speedFresh ? (int) Math.round(state.rawCan105 / 100.0) : 0, speedFresh ? "CAN" : "CHỜ CAN",
                speedFresh, state.profile, state.acc, state.rawCan105,
                state.can105Time < 0 ? -1 : Math.max(0, now - state.can105Time), rpm, batteryV, state.rawCan106,
                state.rawCan101, reversing, state.main134);
        }
    }

}
