/*
 * Helpers shared by the Robolectric job tests. A test clears the app's static singletons, starts
 * HomeActivity as the launcher, and then drives it through its views. Work posted to the paused
 * main looper or to single-thread executors is flushed with idle and drain, because results queued
 * on an executor reach the UI only through the main looper. Views are located by visible text or
 * content description and clicked the way a user would, and the embed bridge's static listener
 * list is emptied between tests.
 */
package io.fennevia.luxhome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
        // Nulling these fields makes the next access build a fresh instance, so state from one
        // test never leaks into the next.
        HvacUsbManager.instance = null;
        FytConnectionManager.instance = null;
        UpdateManager.instance = null;
        FramePerformanceMonitor.instance = null;
    }

    /** HomeActivity started as the launcher, resumed and visible. */
    public static ActivityController<HomeActivity> startHome() {
        // ACTION_MAIN with CATEGORY_HOME is the intent the system uses to start a launcher, so the
        // activity takes its home path.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // setup() runs the lifecycle up to resumed. visible() attaches the window, so views get
        // measured and laid out and their sizes can be asserted.
        return Robolectric.buildActivity(HomeActivity.class, home).setup().visible();
    }

    /** Runs the main looper for that much clock time. */
    public static void idle(long millis) {
        // With Robolectric's paused looper, this moves the clock forward and runs every message
        // that falls due in that time, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the tasks queued so far on a single-thread executor have run, then runs the main looper. */
    public static void drain(ExecutorService executor) throws Exception {
        // The empty task runs only after every task queued earlier, because the executor has a
        // single thread. The 10-second timeout turns a hang into a TimeoutException rather than a
        // stuck test.
        executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // The main looper is idled afterwards because executor results usually post their UI
        // updates back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first shown view, depth first, whose text or content description is that label. */
    public static View find(View view, String label) {
        // A view that is not VISIBLE hides its whole subtree, so its children are never searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A null description becomes the string "null" here, so it can only match that exact
        // label. Text is compared by content, because TextView text may be a Spannable.
        if (label.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView text && label.contentEquals(text.getText())) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view with that label: its list item, or else its nearest clickable parent. */
    public static void click(View root, String label) {
        View view = find(root, label);
        // This climbs the parents from the found view. Inside a list or grid, performItemClick is
        // used because rows get their clicks through the AdapterView's listener rather than their
        // own. The view must be found; a null result fails on getParent().
        for (View child = view; child.getParent() instanceof View parent; child = parent) {
            if (parent instanceof AdapterView<?> list) {
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings opened from the dashboard's cog, then that section and that row tapped. */
    public static void tapSetting(HomeActivity home, String section, String row) {
        // The cog is tapped only when settings are not already on screen. An open dialog is
        // reused, so a section can be reached from one already open.
        if (home.mainSettings == null || !home.mainSettings.isShowing()) click(home.dashboardView, "Cài đặt Lux Home");
        // The section and row are searched in the settings dialog's own window, not in the
        // activity's.
        View settings = home.mainSettings.getWindow().getDecorView();
        click(settings, section);
        click(settings, row);
    }

    /** No bridge, and none of the pane listeners that earlier tests' activities left registered. */
    public static void resetEmbedBridge() throws ReflectiveOperationException {
        // The listener list is a private static field, so reflection is the only way to clear it.
        // Clearing it drops panes registered by activities from earlier tests.
        java.lang.reflect.Field listeners = io.fennevia.luxhome.embed.EmbedConnection.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        io.fennevia.luxhome.embed.EmbedConnection.stop();
    }

    /** Lets the panes' opens, their results and the reopens these cause run to the end. */
    public static void settlePanes() throws Exception {
        // Three rounds are needed because a pane's result can cause a reopen that queues new work
        // on another of the three executors. Each round drains all of them in turn, and idles the
        // main looper after each.
        for (int i = 0; i < 3; i++) {
            for (ExecutorService executor : new ExecutorService[] {app.home.EmbedSlotView.mapExecutor,
                    app.home.EmbedSlotView.cameraExecutor, app.home.EmbedSlotView.rightExecutor}) drain(executor);
        }
    }
}
