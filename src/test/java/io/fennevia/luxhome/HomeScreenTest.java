/*
 * Covers HomeActivity's own behaviour rather than its data sources: which work it starts and stops
 * on each lifecycle step, how it hides the system bars and pads the dashboard by the insets, how
 * Back treats an open layout edit, what a recreation keeps of the demo state, and how the side
 * rail starts apps. Each test starts a fresh activity through LuxTestSupport after setUp clears
 * the singletons, so state from one test does not reach the next.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import app.home.DemoDriveState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's own jobs: lifecycle, system bars, Back, recreation, rail icons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeScreenTest {

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
    }

    /** Start binds FYT, resume ticks and polls, pause stops them, stop unbinds FYT. */
    @Test
    public void lifecycleStartsAndStopsItsWork() {
        ActivityController<HomeActivity> controller = LuxTestSupport.startHome();
        HomeActivity activity = controller.get();
        // One bound connection after start, the FYT service.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(activity.resumed);
        // pollTask exists only while resumed; pause sets it back to null.
        assertTrue(activity.deviceStatusMonitor.pollTask != null);

        controller.pause();
        assertFalse(activity.resumed);
        assertNull(activity.deviceStatusMonitor.pollTask);

        controller.stop();
        // Stop unbinds, which both the unbound list and the status text show.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertEquals("Đã ngắt FYT", activity.fytService.statusText);
    }

    /** Bars hidden with swipe-transient behaviour; dashboard padded by the insets plus 8/4/8/8 dp. */
    @Test
    public void systemBarsHiddenAndInsetsPadded() {
        HomeActivity activity = LuxTestSupport.startHome().get();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                activity.getWindow().getInsetsController().getSystemBarsBehavior());

        // Insets of 10/20/30/40 are sent straight to the dashboard view.
        WindowInsets insets = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(10, 20, 30, 40)).build();
        activity.dashboardView.dispatchApplyWindowInsets(insets);
        // Padding is the inset plus a fixed margin: 10 + 8 = 18 left, 20 + 4 = 24 top, 30 + 8 = 38
        // right, 40 + 8 = 48 bottom.
        assertEquals(10 + 8, activity.dashboardView.getPaddingLeft());
        assertEquals(20 + 4, activity.dashboardView.getPaddingTop());
        assertEquals(30 + 8, activity.dashboardView.getPaddingRight());
        assertEquals(40 + 8, activity.dashboardView.getPaddingBottom());
    }

    /** Back first reverts an open layout edit, and only then is the default Back. */
    @Test
    public void backRevertsLayoutEditFirst() {
        HomeActivity activity = LuxTestSupport.startHome().get();
        activity.dashboardView.startLayoutEditing();
        assertTrue(activity.dashboardView.layout.editing);

        // The first Back leaves layout editing and keeps the activity alive.
        activity.onBackPressed();
        assertFalse(activity.dashboardView.layout.editing);
        assertFalse(activity.isFinishing());

        // With no edit open, Back falls through to the default and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A recreated demo activity keeps its demo speed, gear, ranges, angle and manual camera. */
    @Test
    public void recreationKeepsDemoState() {
        // The demo flag makes vehicleDataSource a DemoDriveState, which the casts below rely on.
        RuntimeEnvironment.getApplication().getSharedPreferences("lux_home", 0).edit().putBoolean("demo", true).commit();
        ActivityController<HomeActivity> controller = LuxTestSupport.startHome();
        DemoDriveState demo = (DemoDriveState) controller.get().vehicleDataSource;
        demo.speed = 32;
        demo.gear = "R";
        demo.frontRange = 0.5f;
        controller.get().cameraAngle = "Trước";
        controller.get().manualCamera = true;

        // recreate() runs the save and restore cycle, so the new instance has only what went
        // through the saved state.
        controller.recreate();
        HomeActivity recreated = controller.get();
        DemoDriveState restored = (DemoDriveState) recreated.vehicleDataSource;
        assertEquals(32f, restored.speed, 0f);
        assertEquals("R", restored.gear);
        assertEquals(0.5f, restored.frontRange, 0f);
        assertEquals("Trước", recreated.cameraAngle);
        assertTrue(recreated.manualCamera);
    }

    /** The rail's Home icon does nothing; the app list starts the chosen app in a new task. */
    @Test
    public void railHomeDoesNothingAndAppListLaunches() throws Exception {
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = maps.getPackageName();
        // The package and its launcher filter below make the app visible to the app list.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ActivityInfo activityInfo = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        activityInfo.exported = true;
        // This label is the text clicked in the picker below.
        activityInfo.nonLocalizedLabel = "Bản đồ thử";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, launcher);
        HomeActivity activity = LuxTestSupport.startHome().get();

        LuxTestSupport.click(activity.dashboardView, "Màn hình chính");
        assertNull(shadowOf(activity).getNextStartedActivity());

        LuxTestSupport.click(activity.dashboardView, "Danh sách ứng dụng");
        // The app list is loaded on backgroundExecutor; draining it lets the picker dialog appear
        // with the entry.
        LuxTestSupport.drain(activity.backgroundExecutor);
        Dialog picker = ShadowDialog.getLatestDialog();
        LuxTestSupport.click(picker.getWindow().getDecorView(), "Bản đồ thử");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(maps, started.getComponent());
        // The bit is checked with a mask, so other flags may also be set.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
