/*
 * Takes raw payload strings, tries to parse each as an HvacFrame, and records counters, the last
 * accepted frame with its time, and a short event log. freshCandidate() offers the last frame only
 * while listening and for up to 10 s after it was accepted. A status JSON built from these fields
 * is written through a shared single-thread worker. acceptRaw() and saveToFile() touch the same
 * unsynchronized fields, so callers must use them from one thread.
 */
package app.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.fennevia.luxhome.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Read-only learner for candidate HVAC frames; keeps a bounded event log and a status snapshot. */
public final class HvacLearner {

    static final String ACTION = "ac_car_newdata";
    static final String EXTRA = "data";
    /**
     * Exposed in the status JSON; freshCandidate applies the same 10 000 ms limit as a literal.
     */
    static final long EXPIRY_MS = 10_000L;
    static final String VERSION = "0.3.48";

    /**
     * The executor is static, so every instance shares one thread and file writes run in the order
     * they are submitted.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LearnerStats stats = new LearnerStats();
    /**
     * Holds at most 64 events, oldest first; it lives only in memory and is written out as part of
     * the status JSON.
     */
    public final ArrayDeque<JSONObject> eventLog = new ArrayDeque<>();
    public JSONObject previousSnapshot;
    public boolean listening;
    public boolean saveScheduled;
    public boolean closed;
    /**
     * -1 means nothing has been logged yet, which forces the first payload to be logged.
     */
    public long lastLoggedMs = -1L;
    public String lastLoggedRaw = "";
    public final MultiReceiver receiver = new MultiReceiver(this, 1);

    public HvacLearner(HomeActivity activity) {
        stats.acceptedAt = -1L;
        stats.lastError = "";
        this.context = activity.getApplicationContext();
        worker.execute(new LearnerHistoryTask(this, 1));
    }

    public void acceptRaw(String payload) {
        // Monotonic time is used for ages and log spacing, so changes to the wall clock do not
        // affect freshness.
        long observed = SystemClock.elapsedRealtime();
        // flags counts every call, value counts accepted frames and count counts
        // IllegalArgumentException rejections.
        ++stats.received;
        boolean accepted;
        try {
            HvacFrame frame = HvacFrame.parse(payload);
            // This check runs after parsing, so a payload that fails to parse reports the parse
            // error, not a time error.
            if (observed < 0L) {
                throw new IllegalArgumentException("Invalid monotonic time");
            }
            stats.lastFrame = frame;
            stats.acceptedAt = observed;
            ++stats.accepted;
            stats.lastError = "";
            accepted = true;
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException counts as a rejection and records its message; the
            // last accepted frame is kept.
            ++stats.rejected;
            stats.lastError = e.getMessage();
            accepted = false;
        }

        // A null payload is logged as "<missing>", and a 5000-character payload is logged as its
        // first 4096 characters plus " [truncated]".
        String rawForLog;
        if (payload == null) {
            rawForLog = "<missing>";
        } else if (payload.length() > 4096) {
            rawForLog = payload.substring(0, 4096) + " [truncated]";
        } else {
            rawForLog = payload;
        }

        // Identical payloads within 250 ms are logged once.
        if (lastLoggedMs < 0L || observed - lastLoggedMs >= 250L || !rawForLog.equals(lastLoggedRaw)) {
            try {
                JSONObject event = new JSONObject()
                        .put("wall_ms", System.currentTimeMillis())
                        .put("elapsed_ms", observed)
                        .put("accepted_format", accepted)
                        .put("raw", rawForLog);
                if (!accepted) {
                    event.put("error", stats.lastError);
                }
                eventLog.addLast(event);
                // Trimming from the front keeps the 64 newest events.
                while (eventLog.size() > 64) {
                    eventLog.removeFirst();
                }
            } catch (JSONException ignored) {
                // Static keys cannot fail.
            }
            // The time is updated only when an event is logged, so the 250 ms window is measured
            // from the last logged event: the same payload at 1000 and 1200 ms is logged once, and
            // again at 1260 ms.
            lastLoggedMs = observed;
            lastLoggedRaw = rawForLog;
        }

        // While saveScheduled is true, further payloads post no further save, so a burst of frames
        // leads to one delayed save 30 s later.
        if (!saveScheduled) {
            saveScheduled = true;
            handler.postDelayed(new LearnerHistoryTask(this, 0), 30_000L);
        }
    }

    public HvacFrame freshCandidate() {
        if (!listening) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        HvacFrame state = stats.lastFrame;
        // The now < acceptedAt test rejects a stamp from the future; an age of exactly 10 000 ms
        // still counts as fresh.
        if (state == null || now < stats.acceptedAt || now - stats.acceptedAt > 10_000L) {
            return null;
        }
        return state;
    }

    public void saveToFile() {
        JSONObject status = buildStatusJson();
        // The status is built and serialized on the calling thread, so the file reflects state
        // at call time; only the write runs on the worker.
        byte[] bytes = status.toString().getBytes(StandardCharsets.UTF_8);
        File target = new File(context.getFilesDir(), "hvac-learning.json");
        File temporary = new File(context.getFilesDir(), "hvac-learning.tmp");
        // Temp file, bytes and target are handed to a ThreeArgTask of type 4 on the shared worker
        // thread.
        worker.execute(new ThreeArgTask(temporary, bytes, target, 4));
    }

    /** Builds the diagnostic status object. */
    public JSONObject buildStatusJson() {
        long now = SystemClock.elapsedRealtime();
        JSONObject json = new JSONObject();
        try {
            // age_ms is -1 when nothing has been accepted, and fresh repeats the freshCandidate()
            // test, so it is false whenever listening is false.
            json.put("version", VERSION)
                    .put("mode", "read_only_learning")
                    .put("action", ACTION)
                    .put("string_extra", EXTRA)
                    .put("listening", listening)
                    .put("received", stats.received)
                    .put("accepted_format", stats.accepted)
                    .put("rejected_format", stats.rejected)
                    .put("age_ms", stats.acceptedAt >= 0L && now >= stats.acceptedAt ? now - stats.acceptedAt : -1L)
                    .put("fresh", freshCandidate() != null)
                    .put("expiry_ms", EXPIRY_MS)
                    .put("last_error", stats.lastError)
                    .put("source_authenticated", false)
                    .put("hardware_mapping_verified", false)
                    .put("doors_keys_windows_available", false)
                    .put("vehicle_commands_enabled", HvacUsbManager.getInstance(context).stream != null)
                    .put("usb_status", HvacUsbManager.getInstance(context).statusText)
                    .put("note", "Candidate HVAC mapping from original app. Broadcast sender is unverified. No car-control authority.");

            // last_candidate is left out until a frame is accepted; missing zone values are
            // written as JSON null, not dropped.
            HvacFrame state = stats.lastFrame;
            if (state != null) {
                JSONObject values = new JSONObject()
                        .put("driver_c", state.driverTemp == null ? JSONObject.NULL : state.driverTemp)
                        .put("passenger_c", state.passengerTemp == null ? JSONObject.NULL : state.passengerTemp)
                        .put("driver_fan", state.driverFan == null ? JSONObject.NULL : state.driverFan)
                        .put("passenger_fan", state.passengerFan == null ? JSONObject.NULL : state.passengerFan)
                        .put("driver_air_code", state.driverAirflow == null ? JSONObject.NULL : state.driverAirflow)
                        .put("passenger_air_code", state.passengerAirflow == null ? JSONObject.NULL : state.passengerAirflow)
                        .put("field_count", state.fields.size())
                        .put("fields", new JSONArray(state.fields))
                        .put("raw", state.raw);
                json.put("last_candidate", values);
            }
            // The log is copied into the JSON, so later events do not change an object already
            // built.
            json.put("events_this_process", new JSONArray(eventLog));
        } catch (JSONException ignored) {
            // All keys are constants; this should never throw.
        }
        return json;
    }
}
