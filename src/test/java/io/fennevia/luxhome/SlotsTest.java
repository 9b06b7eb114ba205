/*
 * Drives the launcher's map, music, right and camera panes through their settings rows, panel
 * buttons and pickers. It then checks what ends up in the lux_home preferences, in the embedded
 * components and in the widget host views. Each test installs apps and widget providers through
 * HeadUnitApps and may seed preferences, and only then calls start(), because the launcher reads
 * both when it starts. Widget binding goes through allowBind(), which acts out the system bind
 * screen. Rows and buttons are found by their visible text, so changing a UI string breaks these
 * tests.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.home.ShortcutItem;
import app.home.UpdateDialog;
import app.home.WidgetPickerDialog;
import app.home.ZibaWidgetHostView;
import io.fennevia.luxhome.embed.EmbedSlot;
import io.fennevia.luxhome.host.FytServiceStandIn;
import io.fennevia.luxhome.host.HeadUnitApps;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Map, music and right panes: their settings rows, the app picker and the widget picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SlotsTest extends SlotsFixture {
    static final String CAR = "Xe & kết nối";
    /**
     * Flattened provider component; unflattenFromString turns it back into the ComponentName used
     * to bind and compare providers.
     */
    static final String MAP_WIDGET = "com.google.android.apps.maps/com.google.android.apps.maps.TrafficWidget";

    /** The user allows the bind screen (request 101) that Lux Home opened; returns the widget id. */
    int allowBind() {
        // The launcher must have started the bind request itself, and checking request code 101
        // ties the result below to that request.
        IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(101, bind.requestCode);
        // The id was allocated by the launcher and sent with the request, so the test reuses it
        // instead of allocating its own.
        int id = bind.intent.getIntExtra("appWidgetId", -1);
        // Binding in the shadow manager plays the part of the user's consent; without it the id
        // would still be unbound when the result arrives.
        shadowOf(home.appWidgetManager).bindAppWidgetId(id, bind.intent.getParcelableExtra("appWidgetProvider", ComponentName.class));
        // The same intent is returned with RESULT_OK, so the launcher's result handler sees
        // request 101 and carries on with the bound id.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_OK, null);
        LuxTestSupport.idle(100);
        return id;
    }

    /** With no map app saved the pane asks for one; the chosen app is embedded in the map pane. */
    @Test
    public void mapPaneAsksForAppWhenNoneInstalled() throws Exception {
        HeadUnitApps.installApp(HeadUnitApps.VIETMAP, "Vietmap Live");
        start();
        // No map_component is saved yet, so the pane starts with no component even though a map
        // app is installed, and it shows its placeholder.
        assertNull(home.mapEmbed.component);
        home.mapEmbed.placeholder.performClick();
        pick("Vietmap Live");
        // The choice is saved and also applied straight away, without a restart.
        assertEquals(HeadUnitApps.VIETMAP, prefs.getString("map_component", null));
        assertEquals(HeadUnitApps.VIETMAP, home.mapEmbed.component.flattenToString());
    }

    /** A bound map widget fills the pane; the map rows switch back, pick and open the map app. */
    @Test
    public void mapSettingsRows() throws Exception {
        HeadUnitApps.install();
        HeadUnitApps.installWidget(MAP_WIDGET, "Giao thông", 200, 100);
        // Binding id 0 and saving it as map_widget in widget mode before start() makes the
        // launcher restore the widget at launch, which the next assertion checks.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .bindAppWidgetId(0, ComponentName.unflattenFromString(MAP_WIDGET));
        prefs.edit().putInt("map_widget", 0).putString("map_mode", "widget").commit();
        start();
        assertTrue(home.mapContainer.getChildAt(0) instanceof AppWidgetHostView);

        // map_component was never set in this test, so switching to embedded mode makes the
        // launcher save the MAPS app together with the new mode.
        LuxTestSupport.tapSetting(home, CAR, "Bản đồ trong ô");
        assertEquals("embedded", prefs.getString("map_mode", null));
        assertEquals(HeadUnitApps.MAPS, prefs.getString("map_component", null));
        LuxTestSupport.tapSetting(home, APPS, "Gỡ widget bản đồ");
        assertEquals(-1, prefs.getInt("map_widget", -1));

        LuxTestSupport.tapSetting(home, APPS, "Bản đồ");
        pick("Vietmap Live");
        assertEquals(HeadUnitApps.VIETMAP, home.mapEmbed.component.flattenToString());
        // After a first pick the recent list holds only the one flattened component; a separator
        // or a second entry would change this string.
        assertEquals(HeadUnitApps.VIETMAP, prefs.getString("map_recent_apps", null));
        assertEquals("Đã chọn Vietmap Live", ShadowToast.getTextOfLatestToast());

        LuxTestSupport.tapSetting(home, CAR, "Mở bản đồ");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HeadUnitApps.VIETMAP, started.getComponent().flattenToString());
        // assertEquals on the whole flag set means the map app is started with NEW_TASK and no
        // other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    /** "Thêm widget nhạc" → picker → bind screen allowed → the widget plays in the music panel at 88 dp. */
    @Test
    public void musicWidgetBoundFromPanelShowsInDashboard() throws Exception {
        HeadUnitApps.install();
        start();
        // The panel's own button opens the widget picker directly, and HeadUnitApps.install()
        // supplies the music provider that is clicked next.
        LuxTestSupport.click(home.dashboardView, "Thêm hoặc thay widget nhạc");
        LuxTestSupport.click(dialog(), "Zing MP3");
        int id = allowBind();
        assertEquals(id, prefs.getInt("music_widget", -1));
        assertTrue(((ZibaWidgetHostView) home.dashboardView.musicPanel.getChildAt(0)).enabled);
        // At mdpi 88 dp is 88 px, so the layout height can be compared with the dp value directly.
        assertEquals(88, home.dashboardView.musicPanel.getLayoutParams().height);

        LuxTestSupport.tapSetting(home, APPS, "Gỡ widget nhạc");
        assertEquals(-1, prefs.getInt("music_widget", -1));
        // Removing the widget clears music_widget and puts the panel back to its empty state with
        // its add button.
        assertNotNull(LuxTestSupport.find(home.dashboardView.musicPanel, "Thêm widget nhạc"));
    }

    /** "Widget bản đồ" lists providers with previews; a refused bind drops the pending id, an allowed one fills the pane. */
    @Test
    public void mapWidgetPickerBindsChosenWidget() throws Exception {
        HeadUnitApps.install();
        HeadUnitApps.installWidget(MAP_WIDGET, "Giao thông", 200, 100);
        start();
        LuxTestSupport.tapSetting(home, APPS, "Widget bản đồ");
        WidgetPickerDialog picker = (WidgetPickerDialog) ShadowDialog.getLatestDialog();
        // Two providers: the one from HeadUnitApps.install() plus MAP_WIDGET; the label is read
        // before the worker is drained, so the count does not wait for previews.
        assertEquals("2 mẫu widget · Chạm hình để thêm", picker.countLabel.getText().toString());
        // Previews load on the picker's own worker, so the cards are searched only after it has
        // run.
        LuxTestSupport.drain(picker.worker);
        View card = LuxTestSupport.find(picker.getWindow().getDecorView(), "Thêm widget Giao thông · Maps");
        // The MAP_WIDGET card shows placeholder text where a preview image would be.
        assertNotNull(LuxTestSupport.find(card, "Ứng dụng không cung cấp ảnh xem trước"));
        LuxTestSupport.click(picker.getWindow().getDecorView(), "Giao thông");
        IntentForResult bind = shadowOf(home).getNextStartedActivityForResult();
        // A refused bind screen must clear pending_widget and leave map_widget unset.
        shadowOf(home).receiveResult(bind.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-1, prefs.getInt("pending_widget", -1));
        assertEquals(-1, prefs.getInt("map_widget", -1));

        LuxTestSupport.tapSetting(home, APPS, "Widget bản đồ");
        LuxTestSupport.click(dialog(), "Giao thông");
        int id = allowBind();
        assertEquals(id, prefs.getInt("map_widget", -1));
        // An allowed bind also switches map_mode to widget, and the pane then hosts a view whose
        // provider is MAP_WIDGET.
        assertEquals("widget", prefs.getString("map_mode", null));
        assertEquals(MAP_WIDGET, ((AppWidgetHostView) home.mapContainer.getChildAt(0)).getAppWidgetInfo().provider.flattenToString());
    }

    /** The music widget is told its exact size in dp (less the platform's widget padding); Zing MP3's is restyled. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-hdpi")
    public void musicWidgetToldItsSize() throws Exception {
        // hdpi has a density of 1.5, so every pixel value below is divided by 1.5 to get dp.
        HeadUnitApps.install();
        start();
        LuxTestSupport.tapSetting(home, APPS, "Widget âm nhạc");
        LuxTestSupport.click(dialog(), "Zing MP3");
        // Robolectric's host view keeps its widget id in the shadow and reports sizes for id 0.
        assertEquals(0, allowBind());
        View panel = home.dashboardView.musicPanel;
        Rect pad = AppWidgetHostView.getDefaultPaddingForWidget(home, null, null);
        Bundle options = home.appWidgetManager.getAppWidgetOptions(0);
        // Width in dp is the rounded panel width less the truncated horizontal padding, e.g. a 600
        // px panel with 16 px of padding gives 400 − (int) 10.67 = 390 dp, sent as both the
        // minimum and the maximum width.
        int width = Math.round(panel.getWidth() / 1.5f) - (int) ((pad.left + pad.right) / 1.5f);
        assertEquals(width, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
        assertEquals(width, options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
        // The height comes from the fixed 88 dp panel height, not from the view: with 12 px of
        // vertical padding this is 88 − 8 = 80 dp.
        assertEquals(88 - (int) ((pad.top + pad.bottom) / 1.5f), options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));

        ZibaWidgetHostView widget = (ZibaWidgetHostView) ((ViewGroup) panel).getChildAt(0);
        // The restyling is checked on provider views added by hand, after idle(100).
        widget.addView(HeadUnitApps.zingWidgetViews(home));
        LuxTestSupport.idle(100);
        View thumb = widget.findProviderView("imgThumb");
        assertEquals(96, thumb.getWidth());
        assertEquals(1, ((TextView) widget.findProviderView("tvTitle")).getMaxLines());
        View buttons = widget.findProviderView("buttons");
        // The buttons row must end 6 px above its parent's bottom edge.
        assertEquals(((View) buttons.getParent()).getHeight() - 6, buttons.getBottom());
    }

    /** The right pane's content is chosen in a dialog; an app picked for it is still there after a restart. */
    @Test
    public void rightPaneContentSurvivesRestart() throws Exception {
        HeadUnitApps.install();
        start();
        LuxTestSupport.tapSetting(home, APPS, "Nội dung ô bên phải");
        // The application option leads on to the app picker, and right_content is checked only
        // after an app has been picked.
        LuxTestSupport.click(dialog(), "Ứng dụng tuỳ chọn · YouTube hoặc app khác");
        pick("YouTube");
        assertEquals("application", prefs.getString("right_content", null));

        // Calling start() again builds a new HomeActivity while prefs keep their values, which
        // serves as the restart.
        start();
        // After the restart the right embed comes back in the RIGHT slot with the picked
        // component.
        assertEquals(EmbedSlot.RIGHT, home.rightEmbed.slot);
        assertEquals(HeadUnitApps.YOUTUBE, home.rightEmbed.component.flattenToString());
        LuxTestSupport.tapSetting(home, APPS, "Nội dung ô bên phải");
        LuxTestSupport.click(dialog(), "Desktop mini · Lưới ứng dụng");
        assertEquals("desktop", prefs.getString("right_content", null));
        assertNotNull(home.desktopView);
        LuxTestSupport.tapSetting(home, APPS, "Nội dung ô bên phải");
        LuxTestSupport.click(dialog(), "Để trống · Giảm ứng dụng chạy cùng lúc");
        assertEquals("empty", prefs.getString("right_content", null));
        // With the pane left empty, the camera container offers a button that reopens the same
        // content dialog.
        LuxTestSupport.click(home.cameraContainer, "Chọn nội dung ô bên phải");
        LuxTestSupport.click(dialog(), "Camera 360");
        assertEquals("camera", prefs.getString("right_content", null));
    }

    /** The camera source dialog saves external, embedded (asking for the app first), demo and the FYT camera. */
    @Test
    public void cameraSourceChoices() throws Exception {
        HeadUnitApps.install();
        start();
        LuxTestSupport.tapSetting(home, CAR, "Nguồn camera");
        LuxTestSupport.click(dialog(), "Mở camera bằng giao diện nguyên bản");
        assertEquals("external", prefs.getString("camera_mode", null));
        // External mode puts an open button in the camera container instead of embedding an app.
        assertNotNull(LuxTestSupport.find(home.cameraContainer, "Mở camera 360"));

        LuxTestSupport.tapSetting(home, CAR, "Nguồn camera");
        // Item 0 leads to the app picker for embedded mode.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pick("Chrome");
        assertEquals("embedded", prefs.getString("camera_mode", null));
        // The embedded camera uses the same rightEmbed field, marked with the CAMERA slot.
        assertEquals(EmbedSlot.CAMERA, home.rightEmbed.slot);
        assertEquals(HeadUnitApps.CHROME, home.rightEmbed.component.flattenToString());

        LuxTestSupport.tapSetting(home, CAR, "Nguồn camera");
        LuxTestSupport.click(dialog(), "Mô phỏng giao diện camera");
        assertEquals("demo", prefs.getString("camera_mode", null));
        assertNull(home.rightEmbed);

        // Once the four-camera app is installed and saved as camera_component, item 0 of the same
        // dialog becomes the fyt choice, so positions in the list depend on what is installed.
        FytServiceStandIn.installFourCameraApp(RuntimeEnvironment.getApplication());
        prefs.edit().putString("camera_component", "com.syu.fourcamera2/com.syu.fourcamera.act.ActFourCamera").commit();
        LuxTestSupport.tapSetting(home, CAR, "Nguồn camera");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("fyt", prefs.getString("camera_mode", null));
        assertNotNull(home.cameraOverlay);
    }

    /** "Mở camera 360" starts the camera app in a new task; an app that cannot start asks for another. */
    @Test
    public void cameraAppOpensFullscreen() throws Exception {
        HeadUnitApps.install();
        prefs.edit().putString("camera_mode", "external").putString("camera_component", HeadUnitApps.CHROME).commit();
        start();
        LuxTestSupport.click(home.cameraContainer, "Mở camera 360");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(HeadUnitApps.CHROME, started.getComponent().flattenToString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());

        prefs.edit().putString("camera_component", "com.example.gone/.Camera").commit();
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents that
        // nothing resolves, so the missing package fails to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        LuxTestSupport.tapSetting(home, CAR, "Mở camera");
        // The failure is reported with a toast, then the camera app picker follows; its list is
        // searched only after the executor is drained.
        assertEquals("App đã chọn không còn mở được. Chọn lại ứng dụng.", ShadowToast.getTextOfLatestToast());
        LuxTestSupport.drain(home.backgroundExecutor);
        assertNotNull(LuxTestSupport.find(dialog(), "Chọn ứng dụng camera"));
    }

    /** The picker lists other launcher apps sorted, finds them ignoring accents and marks the current one. */
    @Test
    public void appPickerSearchesAndSaves() throws Exception {
        HeadUnitApps.install();
        start();
        LuxTestSupport.tapSetting(home, APPS, "Âm nhạc");
        LuxTestSupport.drain(home.backgroundExecutor);
        UpdateDialog picker = (UpdateDialog) ShadowDialog.getLatestDialog();
        // The list is sorted by label and leaves out the launcher itself; labels() reads the
        // picker's current, filtered list.
        assertEquals("[Chrome, Maps, Vietmap Live, YouTube, Zing MP3]", labels(picker));
        ((EditText) LuxTestSupport.find(picker.getWindow().getDecorView(), "Tìm ứng dụng")).setText("ZÍNG");
        assertEquals("[Zing MP3]", labels(picker));
        pick("Zing MP3");
        assertEquals(HeadUnitApps.ZING, prefs.getString("music_component", null));
        assertEquals("Zing MP3", prefs.getString("music_label", null));
        assertEquals("Đã chọn Zing MP3", ShadowToast.getTextOfLatestToast());

        LuxTestSupport.tapSetting(home, APPS, "Âm nhạc");
        LuxTestSupport.drain(home.backgroundExecutor);
        // Reopening the picker marks the saved app by adding a current-choice suffix to its label.
        assertNotNull(LuxTestSupport.find(dialog(), "Zing MP3, đang chọn"));
    }

    /**
     * Reads the picker's install field as a list of ShortcutItem and returns their labels in
     * List.toString form, such as [A, B].
     */
    static String labels(UpdateDialog picker) {
        return ((List<?>) picker.install).stream().map(app -> ((ShortcutItem) app).label).toList().toString();
    }

    /** Rule: the map and right panes never embed the same package while both embed apps. */
    @Test
    public void samePackageRefusedInBothPanes() throws Exception {
        HeadUnitApps.install();
        start();
        // The map pane embeds the MAPS app here, so picking the same package for the right pane is
        // refused with a toast and right_component stays unset.
        LuxTestSupport.tapSetting(home, APPS, "Ứng dụng thay camera");
        pick("Maps");
        assertEquals("Ứng dụng này đang ở ô còn lại. Hãy chọn ứng dụng khác.", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("right_component", null));

        // map_mode is read from prefs at pick time, so changing the preference without a restart
        // is enough to lift the rule.
        prefs.edit().putString("map_mode", "widget").commit();
        LuxTestSupport.tapSetting(home, APPS, "Ứng dụng thay camera");
        pick("Maps");
        assertEquals(HeadUnitApps.MAPS, prefs.getString("right_component", null));
    }

    /** Rule: a music widget gets its own height, at least 88 dp, and none taller than the panel may take (224 dp here). */
    @Test
    public void musicWidgetHeightClamped() throws Exception {
        // Providers declare minimum sizes of 120×240, 120×150 and 120×40 dp, with no
        // HeadUnitApps.install(), so the picker lists only these.
        HeadUnitApps.installWidget("com.example.radio/.Tall", "Cao", 120, 240);
        HeadUnitApps.installWidget("com.example.radio/.Mid", "Vừa", 120, 150);
        HeadUnitApps.installWidget("com.example.radio/.Flat", "Dẹt", 120, 40);
        start();
        String[] widgets = {"Cao", "Vừa", "Dẹt"};
        // 240 dp is over the 224 dp limit and is refused, so the panel keeps 88; 150 stays as it
        // is; 40 is raised to the 88 dp floor.
        int[] heights = {88, 150, 88};
        for (int i = 0; i < 3; i++) {
            LuxTestSupport.tapSetting(home, APPS, "Widget âm nhạc");
            LuxTestSupport.click(dialog(), widgets[i]);
            if (i == 0) {
                assertEquals("Widget cần ô tối thiểu 120 × 240 dp. Chọn mẫu widget nhỏ hơn.", ShadowToast.getTextOfLatestToast());
                // A refused provider never reaches the bind screen, and with nothing bound the
                // panel stays at 88.
                assertNull(shadowOf(home).getNextStartedActivityForResult());
            } else {
                allowBind();
            }
            assertEquals(heights[i], home.dashboardView.musicPanel.getLayoutParams().height);
        }
    }

    /** Rule: with no other launcher app, or no widget provider, no picker is opened. */
    @Test
    public void pickersWithNothingToOfferShowNotice() throws Exception {
        // Nothing is installed, so both pickers have nothing to list.
        start();
        LuxTestSupport.tapSetting(home, APPS, "Âm nhạc");
        LuxTestSupport.drain(home.backgroundExecutor);
        assertEquals("Chưa có ứng dụng khác để chọn", ShadowToast.getTextOfLatestToast());
        LuxTestSupport.tapSetting(home, APPS, "Widget âm nhạc");
        assertEquals("Chưa có app cung cấp widget Android trên máy này", ShadowToast.getTextOfLatestToast());
        // The settings dialog is still the latest one, which shows that no picker dialog was
        // opened.
        assertSame(home.mainSettings, ShadowDialog.getLatestDialog());
    }
}
