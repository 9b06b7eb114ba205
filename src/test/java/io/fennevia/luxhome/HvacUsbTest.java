/*
 * Plugs a Ch340HvacModule into Robolectric's USB manager and checks the whole HVAC path: when
 * HvacUsbManager asks for HvacSerialService, and how the service reads status (#0) and config (#1)
 * frames on real threads. It also covers how taps on the climate strip become commands that wait
 * for an acknowledgement, and what the HVAC, quick-button and vehicle settings dialogs do. The
 * module, the manager's executor and the reader thread lux-hvac-rx all run outside the main
 * looper, so await polls with real sleeps while advancing the looper clock. tearDown unplugs and
 * disconnects so no reader thread or pending task carries into the next test.
 */
package io.fennevia.luxhome;

import static io.fennevia.luxhome.SettingsTest.tap;
import static io.fennevia.luxhome.SettingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import app.home.ClimateZonePanel;
import app.home.ControlType;
import app.home.Feature;
import app.home.HomePanel;
import app.home.HvacControl;
import app.home.HvacUsbManager;
import app.home.VehicleSettingsDialog;
import app.usb.Ch340HvacModule;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The CH340 module on the USB shadow, the climate strip and the HVAC dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HvacUsbTest {
    /**
     * After an acknowledged command, the status text is this prefix followed by the command name.
     */
    static final String STATUS_OK = "Đã nhận phản hồi: ";
    Application app;
    Ch340HvacModule module;
    HomeActivity home;
    HvacUsbManager usb;
    /**
     * Built by hand from the recorded start intent, since Robolectric records started services
     * without running them.
     */
    ServiceController<HvacSerialService> service;

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // Unplugging first makes any blocked read fail, so the reader can end.
        if (module != null) module.unplug();
        if (HvacUsbManager.instance != null) {
            HvacUsbManager.instance.disconnect();
            // Draining the executor lets the disconnect work finish before the next test resets
            // the singletons.
            LuxTestSupport.drain(HvacUsbManager.instance.executor);
        }
    }

    /** Waits on the real threads (module, executor, lux-hvac-rx) while the main looper's clock keeps pace. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 s of real time, before the test fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
            // Each real sleep is matched by 20 ms on the looper clock, so timeouts measured there
            // advance with the background threads.
            LuxTestSupport.idle(20);
        }
    }

    /** The next recorded start of HvacSerialService, or null. */
    Intent serviceStart() {
        // Each call consumes recorded starts and skips other services, so a start already returned
        // is not seen again.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(HvacSerialService.class.getName())) return i;
        }
        return null;
    }

    /** Module plugged in (permitted), home started, the service the tick asks for run, frames read. */
    void connect() throws Exception {
        // A module set up earlier in the test, such as one with a changed status field, is kept.
        if (module == null) module = Ch340HvacModule.plugIn(app);
        home = LuxTestSupport.startHome().get();
        usb = home.hvacUsb;
        // 12.5 s passes the 12 s wait before the first service start.
        LuxTestSupport.idle(12_500);
        // startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(HvacSerialService.class, serviceStart()).create().startCommand(0, 1);
        // Ready once the learner has a fresh frame and a config frame has been read.
        await(() -> home.hvacLearner.freshCandidate() != null && usb.lastConfig != null);
        LuxTestSupport.idle(500);
    }

    void click(HvacControl control) {
        home.dashboardView.climatePanel.controlViews.get(control).performClick();
    }

    void setting(String row) {
        tap(home.dashboardView, "Cài đặt Lux Home");
        tap(home.mainSettings.contentFrame, "Xe & kết nối");
        tap(home.mainSettings.contentLayout, row);
    }

    /** Plugging in the module, and the reconnect timing: first start 12 s after the first tick, then ≥ 15 s apart, none while broadcast data is fresh. */
    @Test
    public void permittedModuleStartsServiceOnSchedule() {
        module = Ch340HvacModule.plugIn(app);
        home = LuxTestSupport.startHome().get();
        // At 11.5 s there is no start yet.
        LuxTestSupport.idle(11_500);
        assertNull(serviceStart());
        // At 12.5 s the first start has been requested.
        LuxTestSupport.idle(1000);
        assertNotNull(serviceStart());
        // At 25.5 s in total, 13 s after the first start, the 15 s spacing still holds starts
        // back.
        LuxTestSupport.idle(13_000);
        assertNull(serviceStart());
        // Fresh broadcast data holds further starts back.
        HvacLearnerTest.broadcast(HvacLearnerTest.GOOD);
        // At 28.5 s more than 15 s have passed since the first start, yet nothing starts because
        // the broadcast is recent.
        LuxTestSupport.idle(3000);
        assertNull(serviceStart());
        // At 38.5 s the broadcast data is no longer fresh and the next start is made.
        LuxTestSupport.idle(10_000);
        assertNotNull(serviceStart());
    }

    /** USB permission: asked once per device, refusal shown, a later grant starts the service. */
    @Test
    public void permissionRefusedThenGranted() {
        // false plugs the module in without USB permission.
        module = Ch340HvacModule.plugIn(app, false);
        home = LuxTestSupport.startHome().windowFocusChanged(true).get();
        usb = home.hvacUsb;
        LuxTestSupport.idle(12_500);
        assertEquals("Chờ cấp quyền USB", usb.statusText);
        // The permission answer broadcast, aimed at this package; the grant itself is read from
        // the USB manager, not from the intent.
        Intent answer = new Intent("io.fennevia.luxhome.USB_HVAC_PERMISSION").setPackage(app.getPackageName());
        app.sendBroadcast(answer);
        // Refused: the status changes and no service start follows.
        LuxTestSupport.idle(20_000);
        assertEquals("Chưa được cấp quyền USB điều hoà", usb.statusText);
        assertNull(serviceStart());
        // Granting on the shadow and resending the answer starts the service at once.
        shadowOf(usb.usbManager).addOrUpdateUsbDevice(module.device, true);
        app.sendBroadcast(answer);
        LuxTestSupport.idle(0);
        assertNotNull(serviceStart());
    }

    /** The service opens the link and the reader hands #0/#1 lines on; unplugged, the read fails and the service stops. */
    @Test
    public void serviceReadsModuleAndStopsWhenUnplugged() throws Exception {
        connect();
        assertEquals("USB đang nhận dữ liệu điều hoà", usb.statusText);
        // Field 8 of the status frame is the driver temperature; field 1 of the config frame holds
        // 24.
        assertEquals("22.5", usb.lastStatus.fields.get(8));
        assertEquals("24", usb.lastConfig.payload.fields.get(1));
        // Frames the service reads are rebroadcast to the io.fennevia.luxlearn package; the #1 one
        // carries the source_detail checked below.
        Intent out = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "io.fennevia.luxlearn".equals(i.getPackage()) && i.getStringExtra("data").startsWith("#1,"))
                .findFirst().get();
        assertEquals("direct_usb_changes_or_5s_sample", out.getStringExtra("source_detail"));
        assertTrue(home.hvacLearner.stats.accepted > 0);
        module.unplug();
        // The failed read closes the stream and leaves it null.
        await(() -> usb.stream == null);
        assertEquals("USB ngắt: Lỗi đọc USB", usb.statusText);
        // Within 15 s the service, left without a link, stops itself.
        LuxTestSupport.idle(15_000);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /** The strip shows the module's frame; without frames it falls back to dashes and dims. */
    @Test
    public void climateStripShowsModuleFrame() throws Exception {
        connect();
        ClimateZonePanel driver = home.dashboardView.climatePanel.driverPanel;
        assertEquals("22.5°", driver.tempText.getText().toString());
        assertEquals("23.0°", home.dashboardView.climatePanel.passengerPanel.tempText.getText().toString());
        assertEquals("3", driver.fanText.getText().toString());
        assertEquals("THẲNG", driver.modeText.getText().toString());
        assertTrue(home.dashboardView.climatePanel.buttons.get(ControlType.AC).isSelected());
        assertEquals(LinearLayout.HORIZONTAL, home.dashboardView.climatePanel.getOrientation());
        View plus = home.dashboardView.climatePanel.controlViews.get(HvacControl.DRIVER_TEMP_UP);
        // Full alpha marks an enabled button.
        assertEquals(1f, plus.getAlpha(), 0);
        module.unplug();
        // 10.5 s without frames makes the data stale, giving dashes and 0.44 alpha.
        LuxTestSupport.idle(10_500);
        assertEquals("—°", driver.tempText.getText().toString());
        assertEquals(0.44f, plus.getAlpha(), 0);
    }

    /** Temperature + writes d_temp_up, the answer is the ack; a tap while waiting is refused. */
    @Test
    public void temperatureTapIsAcknowledged() throws Exception {
        connect();
        click(HvacControl.DRIVER_TEMP_UP);
        // The second tap arrives while the first still waits for its ack, so it is refused with a
        // toast.
        click(HvacControl.DRIVER_TEMP_UP);
        assertEquals("USB chưa sẵn sàng hoặc đang chờ phản hồi", ShadowToast.getTextOfLatestToast());
        await(() -> (STATUS_OK + "d_temp_up").equals(usb.statusText));
        assertEquals(1, usb.ackCount);
        // The module's driver temperature moved from 22.5 to 23.0, one 0.5 step for the single
        // accepted tap.
        assertEquals("23.0", module.status[8]);
        await(() -> "23.0°".equals(home.dashboardView.climatePanel.driverPanel.tempText.getText().toString()));
    }

    /** The airflow icon sends d_wind_change; the new direction comes back. */
    @Test
    public void airflowTapCyclesDirection() throws Exception {
        connect();
        click(HvacControl.DRIVER_AIRFLOW);
        await(() -> (STATUS_OK + "d_wind_change").equals(usb.statusText));
        await(() -> "CHÂN".equals(home.dashboardView.climatePanel.driverPanel.modeText.getText().toString()));
    }

    /** A tile sends its command; AUTO already on is refused with its own status. */
    @Test
    public void autoTileIsSentOnceThenRefused() throws Exception {
        // Puts driver_auto among the strip's quick buttons so it can be tapped.
        app.getSharedPreferences("lux_home", 0).edit().putString("climate_quick_actions", "ac,driver_auto").commit();
        connect();
        View auto = home.dashboardView.climatePanel.buttons.get(ControlType.DRIVER_AUTO);
        auto.performClick();
        await(() -> (STATUS_OK + "d_wind_auto").equals(usb.statusText));
        // The tile lights up once the module reports AUTO on.
        await(() -> auto.isSelected());
        auto.performClick();
        // The second tap is refused locally, with a status saying how to leave AUTO.
        assertEquals("AUTO đang bật; chỉnh quạt để về chế độ thủ công", usb.statusText);
    }

    /** Command timeout: no change within 2 s (the module is at its 40 °C top) clears the wait; nothing is resent. */
    @Test
    public void ackTimesOutAfterTwoSeconds() throws Exception {
        module = Ch340HvacModule.plugIn(app);
        // At 40.0 a temperature-up changes nothing, so no ack can arrive.
        module.status[8] = "40.0";
        connect();
        click(HvacControl.DRIVER_TEMP_UP);
        // The write happens on the executor; draining it puts the manager into its waiting state.
        LuxTestSupport.drain(usb.executor);
        // The redraw after the tap moves Robolectric's clock by a frame, hence the margin.
        LuxTestSupport.idle(1900);
        assertEquals("Đã gửi d_temp_up · chờ phản hồi", usb.statusText);
        LuxTestSupport.idle(100);
        // At 2000 ms after the tap the wait ends, with no ack and no resend.
        assertEquals("Chưa thấy giá trị thay đổi · không tự gửi lại", usb.statusText);
        assertFalse(usb.awaitingAck);
        assertEquals(0, usb.ackCount);
    }

    /** A bad driver temperature shows a dash and disables only the driver's temperature buttons. */
    @Test
    public void badTemperatureDisablesThatSideOnly() throws Exception {
        module = Ch340HvacModule.plugIn(app);
        // A non-numeric temperature field.
        module.status[8] = "LO";
        connect();
        assertEquals("—°", home.dashboardView.climatePanel.driverPanel.tempText.getText().toString());
        assertEquals(0.44f, home.dashboardView.climatePanel.controlViews.get(HvacControl.DRIVER_TEMP_UP).getAlpha(), 0);
        // The passenger button keeps full alpha.
        assertEquals(1f, home.dashboardView.climatePanel.controlViews.get(HvacControl.PASSENGER_TEMP_UP).getAlpha(), 0);
    }

    /** Pick tiles (at most 5), apply saves and rebuilds the bar; Mặc định goes back to A/C + MAX A/C. */
    @Test
    public void climateButtonsEditor() {
        home = LuxTestSupport.startHome().get();
        setting("Tuỳ chỉnh nút điều hoà");
        HomePanel panel = (HomePanel) ShadowDialog.getLatestDialog();
        // Starting from A/C and MAX A/C, three picks reach the limit of 5, and the fourth,
        // FRONT_DEFOG, is refused with a toast.
        for (ControlType t : new ControlType[] {ControlType.ION, ControlType.SYNC, ControlType.DRIVER_AUTO, ControlType.FRONT_DEFOG}) {
            ((View) ((java.util.Map<?, ?>) panel.buttonViews).get(t)).performClick();
        }
        assertEquals("Tối đa 5 nút. Ẩn một nút trước khi thêm nút khác.", ShadowToast.getTextOfLatestToast());
        tap(top(), "Áp dụng");
        // Saved in pick order after the two defaults.
        assertEquals("ac,max_ac,ion,sync,driver_auto", home.prefs.getString("climate_quick_actions", null));
        assertEquals(5, home.dashboardView.climatePanel.centerBar.getChildCount());
        setting("Tuỳ chỉnh nút điều hoà");
        // Mặc định restores the two default tiles, and Áp dụng saves them.
        tap(top(), "Mặc định");
        tap(top(), "Áp dụng");
        assertEquals("ac,max_ac", home.prefs.getString("climate_quick_actions", null));
    }

    /** The HVAC dialog without a link: status, Kết nối, Lưu JSON, Sao chép JSON, Mở app gốc (absent). */
    @Test
    public void hvacDialogConnectsAndExports() throws Exception {
        module = Ch340HvacModule.plugIn(app);
        home = LuxTestSupport.startHome().get();
        setting("Điều hoà theo xe");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(SettingsTest.find(top(), "USB điều hoà chưa kết nối"));
        // Kết nối asks for the service start right away, without waiting for the tick.
        tap(top(), "Kết nối USB điều hoà");
        assertNotNull(serviceStart());
        tap(top(), "Lưu JSON");
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(104, request.requestCode);
        Uri uri = Uri.parse("content://docs/hvac.json");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(home.getContentResolver()).registerOutputStream(uri, saved);
        // -1 is RESULT_OK; the registered stream captures what is written to the chosen URI.
        shadowOf(home).receiveResult(request.intent, -1, new Intent().setData(uri));
        assertTrue(saved.toString("UTF-8").contains("\"mode\":\"read_only_learning\""));
        // The neutral button copies the same JSON to the clipboard.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        String copied = app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.contains("\"usb_status\""));
        tap(top(), "Mở app gốc");
        assertEquals("Chưa có app AC Vinfast LUX trên thiết bị này", ShadowToast.getTextOfLatestToast());
        // Trying to open the missing app leaves the service running.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    /** The HVAC dialog with the link: Học thêm nút sends ion; Ngắt USB stores the switch-off and ends the reader. */
    @Test
    public void hvacDialogLearnsAndDisconnects() throws Exception {
        connect();
        setting("Điều hoà theo xe");
        tap(top(), "Học thêm nút");
        // Learning ion sends its command and waits for its ack the same way as a strip tap.
        tap(top(), "ION · ion");
        assertEquals("Đã yêu cầu ion", ShadowToast.getTextOfLatestToast());
        await(() -> (STATUS_OK + "ion").equals(usb.statusText));
        setting("Điều hoà theo xe");
        tap(top(), "Ngắt USB");
        // Ngắt USB stores hvac_usb_enabled as false and stops the service.
        assertFalse(home.prefs.getBoolean("hvac_usb_enabled", true));
        assertEquals(HvacSerialService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // close() unblocks the pending read, so the reader thread ends.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("lux-hvac-rx")));
        // Once the reader has ended, the stream is cleared.
        assertNull(usb.stream);
    }

    /** Thiết lập xe reads the module's #1 frame; Mở app cài đặt gốc releases USB and opens the vendor app. */
    @Test
    public void vehicleSettingsShowConfigFrame() throws Exception {
        connect();
        setting("Thiết lập xe");
        VehicleSettingsDialog dialog = (VehicleSettingsDialog) ShadowDialog.getLatestDialog();
        // 0 seconds, because the config frame was read during connect.
        assertEquals("Trạng thái ghi nhận 0 giây trước", dialog.statusText.getText().toString());
        // These rows come from the config frame the module sent.
        assertEquals("24 giờ", dialog.rows.get(Feature.CLOCK).textView.getText().toString());
        assertEquals("30 giây", dialog.rows.get(Feature.WELCOME).textView.getText().toString());
        assertEquals(Boolean.TRUE, dialog.rows.get(Feature.HORN).switchView.checked);
        tap(top(), "Mở app cài đặt gốc");
        // Without the vendor app the link stays up.
        assertEquals("Chưa có app AC Vinfast LUX trên thiết bị này", ShadowToast.getTextOfLatestToast());
        assertNotNull(usb.stream);
        // Registering a launcher activity for this component lets the next tap find it.
        ComponentName vendor = new ComponentName("com.car_app", "com.car_app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vendor);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vendor, launcher);
        setting("Thiết lập xe");
        tap(top(), "Mở app cài đặt gốc");
        // With the app present, the USB link is released and the app is started.
        assertNull(usb.stream);
        assertEquals(vendor, shadowOf(home).getNextStartedActivity().getComponent());
    }
}
