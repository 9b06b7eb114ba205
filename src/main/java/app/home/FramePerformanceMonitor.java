/*
 * Gathers frame-timing counters and the latest sample for the home window on a dedicated
 * background HandlerThread, whose Handler runs samplerTask. The constructor starts that thread and
 * publishes the monitor as the static instance. snapshot merges lastSample with the counters under
 * the object lock. stopSampling cancels the sampler and detaches frameMetricsListener from
 * frameWindow, and close also stops the thread, so the handler must not be used after close.
 */
package app.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.Window;

import io.fennevia.luxhome.HomeActivity;

public final class FramePerformanceMonitor implements AutoCloseable {
    public static volatile FramePerformanceMonitor instance;
    public final Context context;
    public final Handler handler;
    public int baselineGeneration = -1;
    public Window frameWindow = null;
    public long callbackDrops = 0;
    public long frameCount = 0;
    public long slowFrameCount = 0;
    public long lastCpuTimeMs = -1;
    /**
     * Background priority keeps sampling work from competing with the UI thread.
     */
    public final HandlerThread thread = new HandlerThread("LuxHomePerformance", Process.THREAD_PRIORITY_BACKGROUND);
    public long totalFrameNanos = 0;
    public long lastSampleElapsedMs = -1;
    public long worstFrameNanos = 0;
    /**
     * 16 666 667 ns is about 16.67 ms, one frame at 60 Hz, and snapshot reports it as 16.666667.
     */
    public long frameBudgetNanos = 16666667;
    public int trimCount = 0;
    public long lastTrimElapsedMs = 0;
    public String lastTrimReason = "";
    public boolean cameraPriorityActive = false;
    public String cameraPriorityReason = "";
    public final FrameMetricsCollector frameMetricsListener = new FrameMetricsCollector(this);
    /**
     * These three fields are volatile so other threads can read them without the lock.
     */
    public volatile int frameGeneration = 0;
    public volatile boolean sampling = false;
    public volatile Bundle lastSample = new Bundle();
    public final PeriodicRunnable samplerTask = new PeriodicRunnable(this, 3);

    public FramePerformanceMonitor(HomeActivity activity) {
        // Holding the application context means the monitor keeps no reference to the activity.
        this.context = activity.getApplicationContext();
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper());
        // The last monitor constructed replaces any earlier one in the static slot.
        instance = this;
    }

    /**
     * The last sample is copied first and then overwritten, so counter keys win over sample keys
     * with the same name. The mean is 0 with no frames instead of dividing by zero. For example, 3 frames
     * totalling 60 000 000 ns give 20.0 ms.
     */
    public final synchronized Bundle snapshot() {
        Bundle bundle;
        bundle = new Bundle(this.lastSample);
        bundle.putLong("frames", this.frameCount);
        bundle.putLong("slow_frames", this.slowFrameCount);
        bundle.putLong("callback_drops", this.callbackDrops);
        long frames = this.frameCount;
        bundle.putDouble("mean_frame_ms", frames == 0 ? 0.0d : (this.totalFrameNanos / 1000000.0d) / frames);
        // Nanoseconds are converted to milliseconds, so a worst frame of 33 000 000 ns reports
        // 33.0.
        bundle.putDouble("worst_frame_ms", this.worstFrameNanos / 1000000.0d);
        bundle.putDouble("frame_budget_ms", this.frameBudgetNanos / 1000000.0d);
        bundle.putInt("trim_count", this.trimCount);
        bundle.putLong("last_trim_elapsed_ms", this.lastTrimElapsedMs);
        bundle.putString("last_trim_reason", this.lastTrimReason);
        bundle.putBoolean("camera_priority_active", this.cameraPriorityActive);
        bundle.putString("camera_priority_reason", this.cameraPriorityReason);
        bundle.putBoolean("sampling", this.sampling);
        bundle.putString("scope", "Lux Home process and native Home window; excludes embedded apps/OEM camera");
        return bundle;
    }

    /**
     * Increments frameGeneration, so a generation value read before this stop no longer matches
     * the current one.
     */
    public final void stopSampling() {
        this.sampling = false;
        this.frameGeneration++;
        // Removes only pending runs of samplerTask. Other queued work stays until close.
        this.handler.removeCallbacks(this.samplerTask);
        Window window = this.frameWindow;
        // Reads the window into a local variable once, so the same window is tested and then
        // detached.
        if (window != null) {
            window.removeOnFrameMetricsAvailableListener(this.frameMetricsListener);
            this.frameWindow = null;
        }
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        stopSampling();
        // Clears every queued message, so quitSafely has nothing left to run before the looper
        // ends.
        this.handler.removeCallbacksAndMessages(null);
        this.thread.quitSafely();
        // Clears the static slot only if it still points here, so a newer monitor stays published.
        if (instance == this) {
            instance = null;
        }
    }
}
