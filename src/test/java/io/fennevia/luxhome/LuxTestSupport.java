package io.fennevia.luxhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.home.FramePerformanceMonitor;
import app.home.FytConnectionManager;
import app.home.HvacUsbManager;
import app.home.UpdateManager;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up of the job tests: fresh app singletons, the launcher started, the clock moved. */
public final class LuxTestSupport {
    private LuxTestSupport() {}

    /** The app keeps process-wide singletons; each test starts without them. */
    public static void resetSingletons() {
        HvacUsbManager.instance = null;
        FytConnectionManager.instance = null;
        UpdateManager.instance = null;
        FramePerformanceMonitor.instance = null;
    }

    /** HomeActivity started as the launcher, resumed and visible. */
    public static ActivityController<HomeActivity> startHome() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(HomeActivity.class, home).setup().visible();
    }

    /** Runs the main looper for that much clock time. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the tasks queued so far on a single-thread executor have run, then runs the main looper. */
    public static void drain(ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
