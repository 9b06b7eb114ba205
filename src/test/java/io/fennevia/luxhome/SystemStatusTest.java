/*
 * Checks, under Robolectric, what HomeActivity's status strip, device panel and performance panel
 * show, and when memory is trimmed. setDevice fills the activity, storage, Wi-Fi, Bluetooth,
 * telephony and package-manager shadows before the activity starts. Polling runs on
 * deviceStatusMonitor.executor, so each test drains that executor before reading labels. Trims are
 * counted on activity.frameMonitor, whose trimCount and lastTrimReason are read after clicks,
 * lifecycle calls and advances of the looper clock through LuxTestSupport.idle.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.FrameMetrics;

import app.home.ConnectivityBar;
import app.home.FramePerformanceMonitor;
import app.home.HomeCallback;
import app.home.HomePanel;
import app.home.SystemInfoPanel;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.FrameMetricsBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The status strip, the device status panel, memory trim and the performance panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SystemStatusTest {
    /**
     * Granted in the strip test and in the panel test's answer; the panel's own request is checked
     * against the first four only, so it need not ask for the last.
     */
    private static final String[] CONNECT = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
    }

    /** RAM 3 of 4 GB used, disk 96 % used, Wi-Fi "LuxCar" connected, Bluetooth on, a 4G SIM in service. */
    private void setDevice(boolean lowMemory) {
        // 1,000,000,000 of 4,000,000,000 bytes free leaves 3,000,000,000 used: 75 %, shown as
        // 3.0/4.0 GB in decimal gigabytes.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1_000_000_000L;
        memory.totalMem = 4_000_000_000L;
        memory.lowMemory = lowMemory;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1,000,000 blocks with 40,000 free; at the shadow's 4,096-byte blocks that is
        // 4,096,000,000 bytes, and 960,000 used blocks give 96 % and 3,932,160,000 bytes, shown as
        // 3.9/4.1 GB.
        ShadowStatFs.registerStats(app.getDataDir(), 1_000_000, 40_000, 40_000);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // The SSID with the COMPLETED supplicant state make the connected network that the strip
        // names.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("LuxCar");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // Telephony is declared present and the SIM ready, in service and on LTE, which the labels
        // show as 4G; the panel adds the operator name set here.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setNetworkOperatorName("Viettel");
        ServiceState service = new ServiceState();
        service.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(phone).setServiceState(service);
        shadowOf(phone).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    /**
     * Searches from the dialog window's decor view, so every view in the panel is in reach.
     */
    private static void click(android.app.Dialog dialog, String text) {
        LuxTestSupport.click(dialog.getWindow().getDecorView(), text);
    }

    /** The polled Wi-Fi, Bluetooth, SIM, RAM and disk show on the strip; low RAM trims memory once. */
    @Test
    public void stripShowsPolledStateAndLowMemoryTrimsOnce() throws Exception {
        // lowMemory set, and all five permissions granted before the activity starts.
        setDevice(true);
        shadowOf(app).grantPermissions(CONNECT);
        ActivityController<HomeActivity> controller = LuxTestSupport.startHome();
        HomeActivity activity = controller.get();
        // The poll is queued on the monitor's executor, which is run here before any label is
        // read.
        LuxTestSupport.drain(activity.deviceStatusMonitor.executor);
        ConnectivityBar bar = activity.dashboardView.connectivity;
        assertEquals("LuxCar", bar.wifiLabel.getText().toString());
        assertEquals("B\u1eadt", bar.btLabel.getText().toString());
        assertEquals("4G", bar.simLabel.getText().toString());
        assertEquals("RAM: \u0111\u00e3 d\u00f9ng 75%, 3.0/4.0 GB", bar.ramBar.getContentDescription());
        assertEquals("DISK: \u0111\u00e3 d\u00f9ng 96%, 3.9/4.1 GB", bar.diskBar.getContentDescription());
        // RAM with lowMemory set and disk at 96 % are both flagged low.
        assertTrue(bar.ramBar.low && bar.diskBar.low);
        // One trim for the low-memory reading, not one per poll.
        assertEquals(1, activity.frameMonitor.trimCount);
        // Pausing the activity cancels polling and clears pollTask.
        controller.pause();
        assertNull(activity.deviceStatusMonitor.pollTask);
    }

    /** The strip opens the panel; its trim button trims; the permission button asks (230), the result re-polls, then app details. */
    @Test
    public void stripOpensDevicePanelThatAsksPermissionsAndRefreshes() throws Exception {
        // lowMemory false and no permission granted: the panel shows BT ? and trimCount stays 0
        // until the manual button.
        setDevice(false);
        HomeActivity activity = LuxTestSupport.startHome().get();
        LuxTestSupport.drain(activity.deviceStatusMonitor.executor);
        activity.dashboardView.connectivity.performClick();
        SystemInfoPanel panel = (SystemInfoPanel) ShadowDialog.getLatestDialog();
        assertEquals("75% \u00b7 3.0/4.0 GB", panel.ramView.getText().toString());
        assertEquals("LuxCar", panel.wifiView.getText().toString());
        assertEquals("BT ?", panel.bluetoothView.getText().toString());
        assertEquals(0, activity.frameMonitor.trimCount);
        click(panel, "Thu g\u1ecdn b\u1ed9 nh\u1edb \u0111\u1ec7m");
        assertEquals("manual", activity.frameMonitor.lastTrimReason);
        assertEquals("\u0110\u00e3 thu g\u1ecdn \u1ea3nh \u1ea9n v\u00e0 b\u1ed9 nh\u1edb \u0111\u1ec7m kh\u00f4ng d\u00f9ng", ShadowToast.getTextOfLatestToast());

        // The first click on the connect-permission button requests permissions with request code
        // 230.
        click(panel, "C\u1ea5p quy\u1ec1n k\u1ebft n\u1ed1i");
        assertEquals(230, shadowOf(activity).getLastRequestedPermission().requestCode);
        List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(CONNECT).subList(0, 4)));
        shadowOf(app).grantPermissions(CONNECT);
        // The all-zero array is PackageManager.PERMISSION_GRANTED for each of the five; the
        // re-poll that follows is run by draining the executor, then 2 s of looper time lets the
        // panel update.
        activity.onRequestPermissionsResult(230, CONNECT, new int[CONNECT.length]);
        LuxTestSupport.drain(activity.deviceStatusMonitor.executor);
        LuxTestSupport.idle(2_000);
        assertEquals("B\u1eadt", panel.bluetoothView.getText().toString());
        assertEquals("4G \u00b7 Viettel", panel.simView.getText().toString());

        // A second click, after the request was answered, opens this package's application-details
        // settings instead of asking again.
        click(panel, "C\u1ea5p quy\u1ec1n k\u1ebft n\u1ed1i");
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:io.fennevia.luxhome", details.getDataString());
    }

    /** Automatic every 5 min, then low memory, trim levels and onStop, at most once per 60 s. */
    @Test
    public void memoryTrimsAutomaticallyOnLowMemoryAndOnStopOncePerMinute() {
        ActivityController<HomeActivity> controller = LuxTestSupport.startHome();
        HomeActivity activity = controller.get();
        FramePerformanceMonitor monitor = activity.frameMonitor;
        assertEquals(0, monitor.trimCount);
        // A drawable on the camera image shows whether the automatic trim clears it.
        activity.dashboardView.cameraImage.setImageDrawable(new ColorDrawable(0));
        // 300,000 ms is the 5-minute interval: the first automatic trim, with reason unused
        // resources.
        LuxTestSupport.idle(300_000);
        assertEquals(1, monitor.trimCount);
        assertNull(activity.dashboardView.cameraImage.getDrawable());
        assertEquals("unused resources", monitor.lastTrimReason);
        // At the same instant, 0 s after the trim, onLowMemory is ignored.
        activity.onLowMemory();
        assertEquals(1, monitor.trimCount);
        LuxTestSupport.idle(60_000);
        // 60 s later, RUNNING_MODERATE does not trim while RUNNING_LOW does, so the level matters
        // as well as the 60 s gap.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertEquals(1, monitor.trimCount);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(2, monitor.trimCount);
        LuxTestSupport.idle(60_000);
        // At 420 s, 60 s after the last trim, onLowMemory trims.
        activity.onLowMemory();
        assertEquals(3, monitor.trimCount);
        LuxTestSupport.idle(60_000);
        // At 480 s, stopping the activity gives the fourth trim.
        controller.pause().stop();
        assertEquals(4, monitor.trimCount);
    }

    /** The two toggles are saved and applied (no automatic trim); "Thu gọn tài nguyên ngay" trims at once. */
    @Test
    public void performancePanelTogglesAndTrimNow() {
        HomeActivity activity = LuxTestSupport.startHome().get();
        new HomeCallback(activity, 3).accept("performance");
        HomePanel panel = (HomePanel) ShadowDialog.getLatestDialog();
        // Each click flips a stored toggle: auto trim from its default true to false, compact from
        // false to true, passed to mapEmbed at once.
        click(panel, "T\u1ef1 thu g\u1ecdn t\u00e0i nguy\u00ean");
        click(panel, "Ch\u1ebf \u0111\u1ed9 nh\u1eb9");
        assertFalse(activity.prefs.getBoolean("memory_auto_trim", true));
        assertTrue(activity.prefs.getBoolean("performance_compact", false));
        assertTrue(activity.mapEmbed.compactPerformance);
        // Five minutes pass without a trim now that auto trim is off.
        LuxTestSupport.idle(300_000);
        assertEquals(0, activity.frameMonitor.trimCount);

        // Trimming now still works with auto trim off, and the summary is rebuilt with the count
        // 1.
        click(panel, "Thu g\u1ecdn t\u00e0i nguy\u00ean ngay");
        assertEquals("\u0110\u00e3 thu g\u1ecdn t\u00e0i nguy\u00ean launcher", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.summary.getText().toString().endsWith("\u0110\u00e3 thu g\u1ecdn   1 l\u1ea7n"));
    }

    /**
     * FIRST_DRAW_FRAME marks a window's first frame; the duration is given in ms and stored in
     * nanoseconds, the unit FrameMetrics uses.
     */
    private static FrameMetrics frame(long firstDraw, long totalMs) throws Exception {
        return new FrameMetricsBuilder().setMetric(FrameMetrics.FIRST_DRAW_FRAME, firstDraw)
                .setMetric(FrameMetrics.DRAW_DURATION, totalMs * 1_000_000L).build();
    }

    /** Window frame metrics and the 30 s process sample reach the monitor's snapshot and the panel. */
    @Test
    public void frameAndMemoryFiguresAreSampledAndShown() throws Exception {
        HomeActivity activity = LuxTestSupport.startHome().get();
        FramePerformanceMonitor monitor = activity.frameMonitor;
        shadowOf(app.getSystemService(PowerManager.class)).setCurrentThermalStatus(PowerManager.THERMAL_STATUS_MODERATE);
        // The 50 ms first-draw frame is left out, so frames is 2, mean (10 + 20) / 2 = 15 ms and
        // worst 20 ms; only the 20 ms frame is slow, so the slow limit lies above 10 ms and at or
        // below 20 ms; the third report carries the 2 drops.
        shadowOf(activity.getWindow()).reportOnFrameMetricsAvailable(frame(1, 50));
        shadowOf(activity.getWindow()).reportOnFrameMetricsAvailable(frame(0, 10));
        shadowOf(activity.getWindow()).reportOnFrameMetricsAvailable(frame(0, 20), 2);
        // 30 s of looper time brings the process sample; the monitor handler's looper is then
        // idled so anything posted there has run before the snapshot.
        LuxTestSupport.idle(30_000);
        shadowOf(monitor.handler.getLooper()).idle();
        Bundle stats = monitor.snapshot();
        assertEquals(2, stats.getLong("frames"));
        assertEquals(1, stats.getLong("slow_frames"));
        assertEquals(2, stats.getLong("callback_drops"));
        assertEquals(15.0, stats.getDouble("mean_frame_ms"), 1e-9);
        assertEquals(20.0, stats.getDouble("worst_frame_ms"), 1e-9);
        // The -1 default makes a missing pss_kb fail, while 0 passes.
        assertTrue(stats.getLong("pss_kb", -1) >= 0 && stats.getLong("java_used_bytes") > 0);
        assertTrue(stats.getDouble("cpu_one_core_percent") >= 0);

        // The panel shows the moderate thermal status set above and 2 frames with 1 slow.
        new HomeCallback(activity, 3).accept("performance");
        String shown = ((HomePanel) ShadowDialog.getLatestDialog()).summary.getText().toString();
        assertTrue(shown, shown.contains("Nhi\u1ec7t thi\u1ebft b\u1ecb   N\u00f3ng\nKhung h\u00ecnh launcher   2 \u00b7 v\u01b0\u1ee3t th\u1eddi gian 1"));
    }
}
