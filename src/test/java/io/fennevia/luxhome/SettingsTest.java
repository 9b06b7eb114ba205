/*
 * Drives the settings hub and the screens it opens, all from a HomeActivity started as the
 * launcher for each test. Helpers open the settings from the dashboard cog, tap a section in the
 * left frame and a row in the content list, then inspect the latest dialog or the intents the
 * activity started. Document picking for backup is answered with shadow content-resolver streams.
 * Because the export write and the import read happen on the activity's background executor, that
 * executor is drained before results are checked. Settings rows are found by content descriptions
 * that join a title and its current value with ", ".
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.role.RoleManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.AppUtils;
import app.home.ColorTheme;
import app.home.HomeAboutDialog;
import app.home.HomeBackgroundDrawable;
import app.home.HomeCallback;
import app.home.HomePanel;
import app.home.MainSettingsDialog;
import app.home.MetalFinish;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings hub, appearance, about, walk-away and backup, run from HomeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SettingsTest {
    HomeActivity home;

    /**
     * Singletons are cleared before the activity starts, because the activity may pick them up
     * during creation.
     */
    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
        home = LuxTestSupport.startHome().get();
    }

    static View find(View view, String label) {
        return find(view, label, false);
    }

    /** First view, in layout order, whose content description or text starts with label. */
    static View find(View view, String label, boolean clickable) {
        // Unlike LuxTestSupport.find, this matches by prefix and does not skip hidden views. A row
        // is therefore found by its title even when its description ends with the current value.
        CharSequence desc = view.getContentDescription();
        // When clickable is set, only clickable views match. Tapping a label therefore reaches the
        // row that carries the description, not a plain text child inside it.
        if ((!clickable || view.isClickable()) && (desc != null && desc.toString().startsWith(label)
                || view instanceof TextView t && t.getText().toString().startsWith(label))) return view;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A missing view fails with the label as the assertion message. idle(0) then runs whatever the
     * click posted, without moving the clock.
     */
    static void tap(View root, String label) {
        View view = find(root, label, true);
        assertNotNull(label, view);
        view.performClick();
        LuxTestSupport.idle(0);
    }

    static View top() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Cog on the rail, then a section and one of its rows. */
    MainSettingsDialog settingsRow(String section, String row) {
        // The cog is tapped only while no settings dialog is tracked. In that case a section can
        // be opened on the dialog that is already showing.
        if (home.mainSettings == null) tap(home.dashboardView, "Cài đặt Lux Home");
        MainSettingsDialog settings = home.mainSettings;
        // Sections are in contentFrame and rows in contentLayout. Passing a null row opens the
        // section only.
        tap(settings.contentFrame, section);
        if (row != null) tap(settings.contentLayout, row);
        return settings;
    }

    Intent nextStarted() {
        return shadowOf(home).getNextStartedActivity();
    }

    /** Settings → backup → export; the picker answers with a document; returns what was written. */
    byte[] export() throws Exception {
        settingsRow("Hệ thống", "Sao lưu & khôi phục");
        tap(top(), "Xuất file sao lưu");
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // The export uses request code 110 and the import 111, so onActivityResult can tell the
        // two document results apart.
        assertEquals(110, request.requestCode);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.getAction());
        // The suggested file name carries the current date in the Asia/Ho_Chi_Minh zone.
        assertEquals("LuxHome-" + LocalDate.now(ZoneId.of("Asia/Ho_Chi_Minh")) + ".json",
                request.intent.getStringExtra(Intent.EXTRA_TITLE));
        Uri uri = Uri.parse("content://docs/export.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writes to the URI land in this buffer, so the test can read exactly what the export
        // wrote.
        shadowOf(home.getContentResolver()).registerOutputStream(uri, out);
        // -1 is RESULT_OK. The result's data carries the chosen document's URI.
        shadowOf(home).receiveResult(request.intent, -1, new Intent().setData(uri));
        LuxTestSupport.drain(home.backgroundExecutor);
        return out.toByteArray();
    }

    /** Settings → backup → import of these bytes; the preview dialog is left open. */
    void importFile(byte[] bytes) throws Exception {
        settingsRow("Hệ thống", "Sao lưu & khôi phục");
        tap(top(), "Nhập file sao lưu");
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(111, request.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        Uri uri = Uri.parse("content://docs/import.json");
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        shadowOf(home).receiveResult(request.intent, -1, new Intent().setData(uri));
        // The file is read and parsed on the background executor; draining it lets the preview
        // dialog or the error toast appear.
        LuxTestSupport.drain(home.backgroundExecutor);
    }

    /** The cog opens the settings once; sections, row summaries, the brand text and closing. */
    @Test
    public void cogOpensSettingsWithSectionsSummariesAndBrand() {
        MainSettingsDialog settings = settingsRow("Giao diện", null);
        assertTrue(settings.isShowing());
        // A second tap on the cog must not create a new dialog; home.mainSettings stays the same
        // instance.
        tap(home.dashboardView, "Cài đặt Lux Home");
        assertSame(settings, home.mainSettings);
        assertEquals(1, settings.selectedIndex);
        // The summaries show the stored defaults: the pearl-white paint and the VF silver-blue
        // wallpaper.
        assertNotNull(find(settings.contentLayout, "Màu xe hiển thị, Trắng ngọc trai"));
        assertNotNull(find(settings.contentLayout, "Hình nền launcher, VF · Bạc xanh"));
        tap(settings.contentFrame, "Xe & kết nối");
        assertNotNull(find(settings.contentLayout, "Tuỳ chỉnh nút điều hoà, 2 / 5 nút"));
        tap(settings.contentFrame, "Giới thiệu Lux Home");
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeAboutDialog);
        // Closing the settings clears home.mainSettings, which lets the next cog tap create a
        // fresh dialog.
        tap(settings.contentFrame, "Đóng");
        assertFalse(settings.isShowing());
        assertNull(home.mainSettings);
    }

    /** A tracked dialog that closes leaves openDialogs and the count, and runs its onDone. */
    @Test
    public void closingTrackedDialogsUpdatesCountAndRunsOnDone() {
        MainSettingsDialog settings = settingsRow("Hệ thống", "Thông tin Lux Home");
        Dialog info = ShadowDialog.getLatestDialog();
        // The count includes both the settings dialog and the information dialog opened from it.
        assertEquals(2, home.openDialogCount);
        info.dismiss();
        // The test lets 100 ms of posted work run before checking that the closed dialog has left
        // the count and the set.
        LuxTestSupport.idle(100);
        assertEquals(1, home.openDialogCount);
        assertEquals(1, home.openDialogs.size());
        assertTrue(home.openDialogs.contains(settings));
        settings.dismiss();
        LuxTestSupport.idle(100);
        assertEquals(0, home.openDialogCount);
        assertTrue(home.openDialogs.isEmpty());
        assertNull(home.mainSettings);
    }

    /** 7 swatches, the preview follows the choice, Apply saves vehicle_paint and re-tints the car. */
    @Test
    public void paintDialogSavesPaintAndRetintsCar() {
        MainSettingsDialog settings = settingsRow("Giao diện", "Màu xe hiển thị");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // The dialog offers one swatch per MetalFinish value, each found by its label.
        for (MetalFinish finish : MetalFinish.values()) assertNotNull(find(root, finish.label));
        // The old bitmap is kept so that re-tinting can be proved by a new bitmap instance, not by
        // pixels.
        Bitmap before = home.dashboardView.carView.bitmap;
        tap(root, "Đỏ ruby");
        // Choosing a swatch updates the preview and marks the choice before anything is saved.
        assertNotNull(find(root, "Xem trước xe màu Đỏ ruby"));
        assertNotNull(find(root, "Đỏ ruby, đang chọn"));
        // Only the positive button stores vehicle_paint and re-tints the car.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LuxTestSupport.idle(0);
        assertEquals("red", home.prefs.getString("vehicle_paint", null));
        assertNotSame(before, home.dashboardView.carView.bitmap);
        assertSame(MetalFinish.RED, home.dashboardView.carView.assets.finish);
        assertNotNull(find(settings.contentLayout, "Màu xe hiển thị, Đỏ ruby"));
    }

    /** 3 theme cards; Apply saves desktop_background and re-themes the dashboard and settings. */
    @Test
    public void wallpaperPanelSavesThemeAndRethemes() {
        MainSettingsDialog settings = settingsRow("Giao diện", "Hình nền launcher");
        HomePanel panel = (HomePanel) ShadowDialog.getLatestDialog();
        for (ColorTheme theme : ColorTheme.values()) assertNotNull(find(panel.contentFrame, theme.label));
        tap(panel.contentFrame, "Aurora");
        // Tapping a card only changes the summary; the preference is unchanged until "Áp dụng".
        assertEquals("Đang chọn: Aurora", panel.summary.getText().toString());
        tap(panel.contentFrame, "Áp dụng");
        assertFalse(panel.isShowing());
        assertEquals("aurora", home.prefs.getString("desktop_background", null));
        assertSame(ColorTheme.AURORA, ((HomeBackgroundDrawable) home.dashboardView.getBackground()).theme);
        // Applying re-themes the open settings dialog as well as the dashboard.
        assertSame(ColorTheme.AURORA, ((HomeBackgroundDrawable) settings.contentFrame.getBackground()).theme);
        // The row is found by its new summary, which proves the settings list was refreshed.
        tap(settings.contentLayout, "Hình nền launcher, Aurora");
        HomePanel again = (HomePanel) ShadowDialog.getLatestDialog();
        tap(again.contentFrame, "VF · Than chì");
        // Cancelling after choosing another card keeps the saved theme.
        tap(again.contentFrame, "Huỷ");
        assertFalse(again.isShowing());
        assertEquals("aurora", home.prefs.getString("desktop_background", null));
    }

    /** The ROLE_HOME request while the role is not held, else the HOME_SETTINGS screen. */
    @Test
    public void homeRowRequestsRoleOrOpensHomeSettings() {
        RoleManager roles = home.getSystemService(RoleManager.class);
        // The role is available but not held, so the row requests the role, with request code 103.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_HOME);
        settingsRow("Hệ thống", "Đặt làm màn hình chính");
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(103, request.requestCode);
        // Once the role is held, the same row opens the system home settings instead, and so does
        // the home apps row.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_HOME);
        tap(home.mainSettings.contentLayout, "Đặt làm màn hình chính");
        assertEquals("android.settings.HOME_SETTINGS", nextStarted().getAction());
        tap(home.mainSettings.contentLayout, "Ứng dụng màn hình chính");
        assertEquals("android.settings.HOME_SETTINGS", nextStarted().getAction());
    }

    /** The Android settings screen; a device without it gives the toast. */
    @Test
    public void androidRowOpensSettingsOrToasts() {
        settingsRow("Hệ thống", "Cài đặt Android");
        assertEquals("android.settings.SETTINGS", nextStarted().getAction());
        // With checkActivities on, Robolectric's startActivity throws when no activity resolves
        // the intent, just as on a device without that screen. The row catches this and shows the
        // toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(home.mainSettings.contentLayout, "Cài đặt Android");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Không mở được mục này"));
    }

    /** The information dialog with version, device, Android and display. */
    @Test
    public void diagnosticsDialogShowsDeviceAndDisplay() {
        settingsRow("Hệ thống", "Thông tin Lux Home");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lux SA · TexPad", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.startsWith("Lux Home 0.3.48"));
        assertTrue(message.contains(Build.MODEL + "\nAndroid " + Build.VERSION.RELEASE + " · API " + Build.VERSION.SDK_INT));
        // The display line follows from the test's qualifiers: 1280 × 720 dp at mdpi is 1280 × 720
        // px at 160 dpi.
        assertTrue(message.contains("Vùng hiển thị: 1280 × 720 px\nMật độ: 160 dpi"));
    }

    /** Offline, the website text and its link; then studio text, the catalog card from the cache, its store dialog, links and licence text. */
    @Test
    public void aboutShowsCatalogCardLinksAndLicence() throws Exception {
        // No cache, and the download fails (the .example host never resolves).
        settingsRow("Hệ thống", "Giới thiệu & ủng hộ");
        HomeAboutDialog offline = (HomeAboutDialog) ShadowDialog.getLatestDialog();
        // Up to 1500 tries of 10 ms give the failing download time to end before the fallback text
        // is checked.
        awaitCatalog(offline, 1500);
        // With no catalog, the grid shows the fallback text and a button to view the catalog.
        assertNotNull(find(offline.catalogGrid, "Khám phá các sản phẩm trên website Corvanta."));
        tap(offline.catalogGrid, "Xem danh mục");
        assertEquals("https://product.example/apps/", nextStarted().getDataString());
        offline.dismiss();

        String icon = "https://catalog.example/assets/catalog/a.png";
        File dir = new File(home.getCacheDir(), "studio-catalog");
        dir.mkdirs();
        // The cache holds catalog.json with schema 1, revision "7" and one app. The image is
        // stored beside it, named by the hex SHA-256 of its URL with ".img" appended, and its
        // bytes are not a valid image.
        write(new File(dir, "catalog.json"), "{\"schema\":1,\"revision\":\"7\",\"apps\":[{\"id\":\"road-game\","
                + "\"title\":\"Road Game\",\"summary\":\"Đua xe\",\"icon\":\"" + icon + "\",\"qr\":\"" + icon
                + "\",\"android\":\"https://play.google.com/store/apps/details?id=a.b\"}]}");
        // The image cache holds the picture too, so nothing goes to the network.
        write(new File(dir, AppUtils.bytesToHex(MessageDigest.getInstance("SHA-256")
                .digest(icon.getBytes(StandardCharsets.UTF_8))) + ".img"), "not an image");
        settingsRow("Hệ thống", "Giới thiệu & ủng hộ");
        HomeAboutDialog about = (HomeAboutDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(about.contentFrame, "Phát triển bởi Kestrel Works"));
        // The catalog is read from the local cache, so far fewer tries are needed.
        awaitCatalog(about, 200);
        // shownRevision records which catalog revision the grid was built from, here the cached
        // one.
        assertEquals("7", about.shownRevision);
        // The card's description joins the app title with the store it links to.
        tap(about.catalogGrid, "Khám phá Road Game, CH Play");
        View card = top();
        // The card opens the app's Android store link and copies a page link built from the app's
        // id.
        tap(card, "Mở CH Play");
        assertEquals("https://play.google.com/store/apps/details?id=a.b", nextStarted().getDataString());
        tap(card, "Sao chép liên kết");
        assertEquals("https://launcher.example/apps/#road-game", home.getSystemService(ClipboardManager.class)
                .getPrimaryClip().getItemAt(0).getText().toString());
        tap(about.contentFrame, "Website Kestrel");
        assertEquals("https://maker.example/", nextStarted().getDataString());
        tap(about.contentFrame, "Liên hệ cấp phép");
        assertTrue(nextStarted().getDataString().startsWith("mailto:owner@mail.example"));
        tap(about.contentFrame, "Điều khoản sử dụng");
        // The licence row opens a dialog that shows the terms as text.
        assertNotNull(find(top(), "Xem điều khoản tại https://docs.example/license/"));
    }

    /** The walk-away screen stores the switch and the delay, with status text and highlight. */
    @Test
    public void walkAwayScreenStoresSwitchAndDelay() {
        settingsRow("Xe & kết nối", "Tự khoá khi rời xe");
        Intent intent = nextStarted();
        assertEquals(WalkAwaySettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the walk-away activity is built from
        // that intent to test it directly.
        WalkAwaySettingsActivity walk = Robolectric.buildActivity(WalkAwaySettingsActivity.class, intent).setup().get();
        View root = walk.getWindow().getDecorView();
        assertEquals("Đang tắt · Chưa kích hoạt khoá tự động", walk.statusText.getText().toString());
        // With nothing stored, the 5-minute delay is the highlighted one.
        assertTrue(find(root, "5 phút").isSelected());
        tap(root, "Tự khoá khi rời xe");
        assertTrue(walk.prefs.getBoolean("walkaway_requested", false));
        // The switch saves only a request; the status says it is waiting for the module to be
        // verified.
        assertEquals("Đã lưu yêu cầu bật · Chờ xác minh module", walk.statusText.getText().toString());
        tap(root, "10 phút");
        // 10 minutes is stored in milliseconds: 10 × 60 × 1000 = 600000.
        assertEquals(600000L, walk.prefs.getLong("walkaway_delay_ms", 0));
        assertTrue(find(root, "10 phút").isSelected());
        assertFalse(find(root, "5 phút").isSelected());
        tap(root, "Đóng");
        assertTrue(walk.isFinishing());
    }

    /** The export writes the LuxHome JSON to the chosen document and says so. */
    @Test
    public void exportWritesBackupDocument() throws Exception {
        JSONObject backup = new JSONObject(new String(export(), StandardCharsets.UTF_8));
        assertEquals("Đã lưu file cấu hình Lux Home", ShadowToast.getTextOfLatestToast());
        assertEquals("LuxHome", backup.getString("format"));
        assertEquals(1, backup.getInt("schema"));
        assertEquals("0.3.48", backup.getString("appVersion"));
        JSONObject settings = backup.getJSONObject("settings");
        assertEquals("white", settings.getString("vehicle_paint"));
        assertEquals("vf_blue", settings.getString("desktop_background"));
        // The export includes default values that were never stored explicitly, such as a medium
        // map pip scale and clock face 0.
        assertEquals("medium", settings.getString("pip_scale_map"));
        assertEquals(0, settings.getInt("signature_clock_face"));
        assertEquals("", backup.getJSONObject("widgets").getString("music"));
        // pendingBackup is cleared once the write has finished.
        assertNull(home.pendingBackup);
    }

    /** Export after changing paint and wallpaper, change them again, import: the exported look returns. */
    @Test
    public void importRestoresExportedPaintAndWallpaper() throws Exception {
        // Paint RED and theme AURORA are applied through callbacks before exporting. The later
        // callbacks then change both, so the import has something to undo.
        new HomeCallback(home, 6).accept(MetalFinish.RED);
        new HomeCallback(home, 9).accept(ColorTheme.AURORA);
        byte[] file = export();
        new HomeCallback(home, 6).accept(MetalFinish.BLUE);
        new HomeCallback(home, 9).accept(ColorTheme.VF_GRAPHITE);
        // The export leaves the settings open; closing them first lets the test check that the
        // import does not reopen them.
        home.mainSettings.dismiss();
        importFile(file);
        View preview = top();
        assertNotNull(find(preview, "Xem trước khôi phục"));
        // The preview counts the entries it will restore, here 16, before anything is written.
        assertNotNull(find(preview, "Sẽ khôi phục 16 mục"));
        tap(preview, "Khôi phục");
        assertEquals("Đã khôi phục cấu hình", ShadowToast.getTextOfLatestToast());
        assertEquals("red", home.prefs.getString("vehicle_paint", null));
        assertSame(MetalFinish.RED, home.dashboardView.carView.assets.finish);
        assertSame(ColorTheme.AURORA, ((HomeBackgroundDrawable) home.dashboardView.getBackground()).theme);
        assertNull(home.mainSettings);
        // After a restore no widget slots are left pending.
        assertTrue(home.pendingWidgetSlots.isEmpty());
    }

    /** Backup import error paths: a truncated file and one over 256 KiB are refused; missing apps are listed. */
    @Test
    public void importRefusesBadFilesAndListsMissingApps() throws Exception {
        byte[] file = export();
        // Half the bytes gives JSON cut off mid-object. The string length never exceeds the byte
        // length, so substring stays in range.
        importFile(new String(file, StandardCharsets.UTF_8).substring(0, file.length / 2).getBytes(StandardCharsets.UTF_8));
        assertEquals("File cấu hình không hợp lệ hoặc không đọc được", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // 262145 bytes is 256 × 1024 + 1, one byte over the 256 KiB limit. Its zero bytes are
        // refused with the same toast.
        importFile(new byte[262145]);
        assertEquals("File cấu hình không hợp lệ hoặc không đọc được", ShadowToast.getTextOfLatestToast());
        // The only entries here are a map component whose package is not installed and a paint
        // value.
        importFile(("{\"format\":\"LuxHome\",\"schema\":1,\"settings\":{\"map_component\":\"com.absent/com.absent.Map\","
                + "\"vehicle_paint\":\"black\"}}").getBytes(StandardCharsets.UTF_8));
        View preview = top();
        // Only the paint counts as restorable; the missing package is named at the end as skipped.
        assertNotNull(find(preview, "Sẽ khôi phục 1 mục"));
        assertTrue(((TextView) find(preview, "Sẽ khôi phục")).getText().toString().endsWith("sẽ bỏ qua: com.absent"));
    }

    /** The climate buttons: at most 5 chosen, a sixth is refused, Apply saves and rebuilds the strip. */
    @Test
    public void climateButtonsCappedAtFive() {
        settingsRow("Xe & kết nối", "Tuỳ chỉnh nút điều hoà");
        HomePanel panel = (HomePanel) ShadowDialog.getLatestDialog();
        // Two buttons are already chosen, so the first three taps fill the strip to five, and the
        // fourth is refused with the toast.
        for (String name : new String[] {"Lọc ion", "Lấy gió trong", "Sấy kính trước", "Đồng bộ hai vùng"}) {
            tap(panel.contentFrame, name);
        }
        assertEquals("Đang chọn 5 / 5 nút", panel.summary.getText().toString());
        assertEquals("Tối đa 5 nút. Ẩn một nút trước khi thêm nút khác.", ShadowToast.getTextOfLatestToast());
        tap(panel.contentFrame, "Áp dụng");
        // The saved list is comma-separated in strip order, and the refused button is left out.
        assertEquals("ac,max_ac,ion,recirculation,front_defog", home.prefs.getString("climate_quick_actions", null));
        assertNotNull(find(home.mainSettings.contentLayout, "Tuỳ chỉnh nút điều hoà, 5 / 5 nút"));
    }

    /** Runs the main looper until the catalog loader has filled the grid, for at most tries × 10 ms. */
    static void awaitCatalog(HomeAboutDialog about, int tries) throws InterruptedException {
        // The catalog loads off the main thread, so real time must pass: each try sleeps 10 ms and
        // then runs the posted UI work. The loop stops as soon as the grid has a child, or after
        // the tries run out, without failing.
        for (int i = 0; i < tries && about.catalogGrid.getChildCount() == 0; i++) {
            Thread.sleep(10);
            LuxTestSupport.idle(0);
        }
    }

    static void write(File file, String text) throws Exception {
        // FileOutputStream replaces any earlier content; the text is written as UTF-8.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
