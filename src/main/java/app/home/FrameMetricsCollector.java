/*
 * Adds each rendered frame's timing to the shared monitor. Frames marked as a first draw and
 * negative durations are skipped. All other frames update, under the monitor's lock, the frame
 * count, the count of frames over budget, the total time, the worst frame and the dropped-callback
 * count.
 */
package app.home;

import android.view.FrameMetrics;
import android.view.Window;

public final class FrameMetricsCollector implements Window.OnFrameMetricsAvailableListener {
    public final FramePerformanceMonitor owner;

    public FrameMetricsCollector(FramePerformanceMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onFrameMetricsAvailable(Window window,
            FrameMetrics metrics, int dropCountSinceLastInvocation) {
        // The first frame drawn after the window appears is not counted.
        long firstDraw = metrics.getMetric(FrameMetrics.FIRST_DRAW_FRAME);
        if (firstDraw == 1L) return;
        long totalNanos = metrics.getMetric(FrameMetrics.TOTAL_DURATION);
        if (totalNanos < 0L) return;
        // Every counter changes under the owner's lock, so a reader that locks the same object
        // sees totals that agree with each other.
        synchronized (owner) {
            owner.frameCount++;
            if (totalNanos > owner.frameBudgetNanos) {
                owner.slowFrameCount++;
            }
            owner.totalFrameNanos += totalNanos;
            owner.worstFrameNanos =
                    Math.max(owner.worstFrameNanos, totalNanos);
            owner.callbackDrops += dropCountSinceLastInvocation;
        }
    }

}
