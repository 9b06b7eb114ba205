/*
 * Drives HomeActivity under Robolectric with the four-camera component saved in preferences, and
 * checks both what the launcher broadcasts to the camera app and how it handles the camera app's
 * replies. Each test builds the activity through start(), which also marks the window visible and
 * lets posted work run. lastToCamera reads the recorded broadcasts, and cameraFullscreen feeds the
 * camera app's status broadcast back in. showBar combines overlay permission, start and a
 * fullscreen report to bring up the floating bar, whose window windows() lists.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.home.CameraOverlayView;
import io.fennevia.luxhome.host.FytServiceStandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The FYT four-camera pane and the floating Back / Lux Home bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FytCameraTest {
    Application app;
    SharedPreferences prefs;
    HomeActivity home;

    @Before
    public void setUp() {
        // Clears shared static state left by an earlier test before anything else is installed.
        LuxTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The four-camera app is installed before the activity starts, since the component saved
        // below names it.
        FytServiceStandIn.installFourCameraApp(app);
        prefs = app.getSharedPreferences("lux_home", 0);
        // commit() writes synchronously, so the value is in place before start() runs.
        prefs.edit().putString("camera_component", "com.syu.fourcamera2/com.syu.fourcamera.act.ActFourCamera").commit();
    }

    void start() {
        home = LuxTestSupport.startHome().get();
        // The head unit's window manager tells the shown launcher its window is visible; Robolectric's does not.
        home.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Lets work posted while showing run before the assertions, so the first pane broadcast is
        // already recorded.
        LuxTestSupport.idle(200);
    }

    Intent lastToCamera() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest recorded broadcast back, so the result is the latest one addressed
        // to the camera package; null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("com.syu.fourcamera2".equals(sent.get(i).getPackage())) return sent.get(i);
        }
        return null;
    }

    /** The camera app reports whether it went fullscreen. */
    void cameraFullscreen(boolean full) {
        // Sets Show and Show_Full to the same value.
        app.sendBroadcast(new Intent("FOURCAMERA2_BROADCAST_RECV").putExtra("Show", full).putExtra("Show_Full", full));
        // idle(0) runs the receiver queued on the main looper without advancing the clock.
        LuxTestSupport.idle(0);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    LinearLayout showBar() {
        // Overlay permission is granted first, because the bar goes into a window over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        cameraFullscreen(true);
        // overlayView is the bar's root; it becomes null once the bar is removed, as later tests
        // assert.
        return home.cameraNavOverlay.overlayView;
    }

    void drag(View grip, float dx, float dy) {
        // The pointer goes down at (500, 300), moves half way and lifts at the full offset, so
        // drag(grip, -30, 20) moves to (485, 310) and releases at (470, 320); the saved position
        // is the one at release.
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300 + dy / 2, 0));
        grip.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 500 + dx, 300 + dy, 0));
    }

    /** The saved four-camera component turns camera_mode to "fyt" once; the pane rectangle goes to the camera app. */
    @Test
    public void paneRectangleGoesToCameraApp() {
        start();
        // The switch to "fyt" and the migrated flag are both written on first start; the flag is
        // what marks the migration as done.
        assertEquals("fyt", prefs.getString("camera_mode", null));
        assertTrue(prefs.getBoolean("fyt_camera_migrated_016", false));
        CameraOverlayView pane = home.cameraOverlay;
        int[] at = new int[2];
        // Screen position of the pane's top-left corner, the base for POS_X and POS_Y.
        pane.getLocationOnScreen(at);
        DisplayMetrics real = new DisplayMetrics();
        // Real metrics cover the whole display, and POS_Y is measured up from the bottom of that
        // full height.
        pane.getDisplay().getRealMetrics(real);
        Intent show = lastToCamera();
        assertTrue(show.getBooleanExtra("SHOW", false));
        assertEquals(10000, show.getIntExtra("KEY_TYPE", 0));
        // The expected rectangle is the pane inset by 4 px on each side, hence +4 on the origin
        // and -8 on the width and height.
        assertEquals(at[0] + 4, show.getIntExtra("POS_X", 0));
        assertEquals(pane.getWidth() - 8, show.getIntExtra("POS_W", 0));
        assertEquals(pane.getHeight() - 8, show.getIntExtra("POS_H", 0));
        // POS_Y runs from the screen bottom to the inset bottom edge: with a real height of 720, a
        // pane top at 100 and a pane height of 400, it is 720 - 100 - 400 + 4 = 224.
        assertEquals(real.heightPixels - at[1] - pane.getHeight() + 4, show.getIntExtra("POS_Y", 0));
        // Opening settings hides the pane, so the latest camera broadcast carries SHOW false.
        LuxTestSupport.click(home.dashboardView, "Cài đặt Lux Home");
        assertFalse(lastToCamera().getBooleanExtra("SHOW", true));
    }

    /** The camera app going fullscreen shows the bar over other apps; leaving fullscreen removes it. */
    @Test
    public void fullscreenCameraShowsBar() {
        LinearLayout bar = showBar();
        assertTrue(windows().contains(bar));
        assertEquals("LuxHomeCameraNavigation", ((WindowManager.LayoutParams) bar.getLayoutParams()).getTitle());
        cameraFullscreen(false);
        // The fullscreen-off report removes the window from the window manager, not only hides it.
        assertFalse(windows().contains(bar));
    }

    /** Dragging the grip moves the bar, clamped to the screen, and saves where it was let go. */
    @Test
    public void dragMovesBarAndSavesPosition() {
        LinearLayout bar = showBar();
        // Child 0 of the bar is the drag grip; children 1 and 2 are the Back and Lux Home buttons
        // used in the next test.
        View grip = bar.getChildAt(0);
        drag(grip, -30, 20);
        assertEquals(46, prefs.getInt("camera_nav_x", 0));
        assertEquals(100, prefs.getInt("camera_nav_y", 0));
        // An offset far past every edge shows the clamp: on the 1280×720 px screen of this
        // configuration, x stops at 1280 - 148 = 1132 and y at 720 - 60 = 660.
        drag(grip, -5000, 5000);
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(screen.widthPixels - 148, prefs.getInt("camera_nav_x", 0));
        assertEquals(screen.heightPixels - 60, prefs.getInt("camera_nav_y", 0));
        // The live window's layout y equals the saved value, so the clamp applies to the window
        // and not only to the preference.
        assertEquals(screen.heightPixels - 60, ((WindowManager.LayoutParams) bar.getLayoutParams()).y);
    }

    /** Back without the bridge returns to Lux Home with a toast; Lux Home returns 250 ms later. */
    @Test
    public void barButtonsReturnToLuxHome() throws Exception {
        // Back removes the bar at once, before any work on ioExecutor runs.
        showBar().getChildAt(1).performClick();
        assertNull(home.cameraNavOverlay.overlayView);
        // The Back attempt ends on ioExecutor; draining it makes the fallback start of
        // HomeActivity and the toast observable.
        LuxTestSupport.drain(home.ioExecutor);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Back cần cầu nối đang hoạt động; đã về Lux Home", ShadowToast.getTextOfLatestToast());
        // A new fullscreen report brings the bar back for the Lux Home button.
        cameraFullscreen(true);
        home.cameraNavOverlay.overlayView.getChildAt(2).performClick();
        LuxTestSupport.drain(home.ioExecutor);
        // Right after the click nothing has been started yet, because that start is delayed.
        assertNull(shadowOf(home).getNextStartedActivity());
        // 250 ms on the main looper clock lets the delayed HomeActivity start run.
        LuxTestSupport.idle(250);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The setting switches the bar, asks for the overlay permission and previews it for 30 s. */
    @Test
    public void navigationSettingDialog() {
        start();
        LuxTestSupport.tapSetting(home, "Xe & kết nối", "Nút Quay lại / Về Lux Home");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The switch starts on, so one click turns camera_nav_enabled off.
        LuxTestSupport.click(dialog, "Nút điều hướng nổi");
        assertFalse(prefs.getBoolean("camera_nav_enabled", true));
        // Without overlay permission the preview is refused with a toast instead of showing the
        // bar.
        LuxTestSupport.click(dialog, "Xem thử 30 giây");
        assertEquals("Cấp quyền hiển thị trước khi xem thử", ShadowToast.getTextOfLatestToast());
        LuxTestSupport.click(dialog, "Cấp quyền hiển thị");
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(home).getNextStartedActivity().getAction());
        // After the grant the dialog is opened again, so the preview sees the new permission
        // state.
        ShadowSettings.setCanDrawOverlays(true);
        LuxTestSupport.tapSetting(home, "Xe & kết nối", "Nút Quay lại / Về Lux Home");
        LuxTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Xem thử 30 giây");
        // Starting a preview turns the setting back on.
        assertTrue(prefs.getBoolean("camera_nav_enabled", false));
        assertTrue(windows().contains(home.cameraNavOverlay.overlayView));
        // 50 ms past the 30 s preview gives margin over the timeout; the bar is gone afterwards.
        LuxTestSupport.idle(30050);
        assertNull(home.cameraNavOverlay.overlayView);
    }

    /** ↻ on the camera card takes the pane rectangle down and sends it again 120 ms later. */
    @Test
    public void restartResendsPane() {
        start();
        assertTrue(lastToCamera().getBooleanExtra("SHOW", false));
        home.dashboardView.reconnectButton.performClick();
        // The reconnect button first withdraws the pane with a SHOW false broadcast.
        assertFalse(lastToCamera().getBooleanExtra("SHOW", true));
        // After 120 ms the pane rectangle is sent again.
        LuxTestSupport.idle(120);
        assertTrue(lastToCamera().getBooleanExtra("SHOW", false));
    }
}
