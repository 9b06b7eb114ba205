/*
 * Robolectric tests for map and right panes that show other apps through the ADB bridge, driven by
 * a fake head-unit shell that records each bridge request as a text line in its calls list. Each
 * test commits preferences first, then starts the home activity, then the shell, and settles the
 * panes so that opens have already happened. Assertions read back the shell's open, touch, back,
 * detach, close, refuse and stop lines together with pane state such as placeholder visibility and
 * display id. Static state is reset before and after every test so that no bridge or singleton
 * leaks into a later one.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.LuxTestSupport;
import io.fennevia.luxhome.embed.HeadUnitShell;
import io.fennevia.luxhome.embed.PaneSurfaceShadow;
import io.fennevia.luxhome.host.HeadUnitApps;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Apps embedded in the panes through the ADB bridge, and the retry budget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PaneSurfaceShadow.class)
public class EmbedPaneTest {
    /**
     * Activity under test, replaced on every start, so each test reads panes from the instance it
     * started itself.
     */
    HomeActivity home;
    /**
     * Fake bridge; its calls list keeps every request in order, which the detach-then-close check
     * depends on.
     */
    HeadUnitShell shell;

    /**
     * Both resets run before the fake apps are installed, so each test begins with no bridge and
     * only these two map apps known.
     */
    @Before
    public void setUp() throws Exception {
        LuxTestSupport.resetSingletons();
        LuxTestSupport.resetEmbedBridge();
        // Both map apps are installed so that the PiP menu can offer a switch from one to the
        // other.
        HeadUnitApps.installApp(HeadUnitApps.MAPS, "Maps");
        HeadUnitApps.installApp(HeadUnitApps.VIETMAP, "Vietmap Live");
    }

    /** Later tests' panes have no surfaces: they must not find this bridge. */
    @After
    public void tearDown() throws Exception {
        LuxTestSupport.resetEmbedBridge();
    }

    /** Lux Home started with these preferences, then the bridge started over ADB. */
    void start(String key, Object value) throws Exception {
        // The preferences are committed rather than applied so they are on disk before the
        // activity reads them at start.
        var prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lux_home", Context.MODE_PRIVATE).edit();
        // A Boolean goes in as a boolean and any other value is cast to String; with a null key
        // nothing is written, which start(null, null) uses for a default start.
        if (value instanceof Boolean on) prefs.putBoolean(key, on); else if (key != null) prefs.putString(key, (String) value);
        prefs.commit();
        home = LuxTestSupport.startHome().get();
        // The shell starts after the activity, so panes must notice a bridge that appears later;
        // settlePanes then lets the resulting opens finish.
        shell = HeadUnitShell.start();
        LuxTestSupport.settlePanes();
    }

    /**
     * Matches by prefix, so "open" also catches "open map …" and "close" catches "close map".
     */
    List<String> calls(String prefix) {
        return shell.calls.stream().filter(call -> call.startsWith(prefix)).toList();
    }

    /**
     * Throws IndexOutOfBoundsException when no open was recorded, failing the test instead of
     * returning null.
     */
    String lastOpen() {
        List<String> opens = calls("open");
        // Only the newest open counts, since a pane may be opened more than once as it settles.
        return opens.get(opens.size() - 1);
    }

    /** The map pane opens the chosen map app at the pane's size, at most 160 dpi; the placeholder goes. */
    @Test
    public void mapPaneOpensChosenApp() throws Exception {
        // At mdpi the default density is 160, which the map pane keeps as its cap.
        start(null, null);
        EmbedSlotView map = home.mapEmbed;
        // The open line carries the surface's own pixel size, so a 900x600 surface would read
        // "900x600@160 display 1".
        assertEquals("open map " + HeadUnitApps.MAPS + " " + map.surfaceView.getWidth() + "x"
                + map.surfaceView.getHeight() + "@160 display 1", lastOpen());
        assertEquals(View.GONE, map.placeholder.getVisibility());
        // The first pane opened after a fresh bridge reset gets display 1.
        assertEquals(1, map.displayId);
    }

    /** Through the bridge, the camera bar's Back and Lux Home are injected by the shell, and Lux Home comes back 250 ms after Home. */
    @Test
    public void cameraBarNavigatesThroughBridge() throws Exception {
        start(null, null);
        home.sendSystemNavigation(false);
        // Navigation runs on the IO executor, so it is drained before the shell's record is read.
        LuxTestSupport.drain(home.ioExecutor);
        // After Back alone the activity must not have started itself again.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.sendSystemNavigation(true);
        LuxTestSupport.drain(home.ioExecutor);
        // 4 and 3 are the Android key codes for Back and Home, and both are recorded in call
        // order.
        assertEquals(List.of("navigation 4 true", "navigation 3 true"), calls("navigation"));
        // The return to the home activity waits 250 ms after Home; idling advances the clock to
        // that moment.
        LuxTestSupport.idle(250);
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** In compact mode the app renders at 3/4 size and a touch reaches it scaled to that size. */
    @Test
    public void touchReachesAppScaledToRenderSize() throws Exception {
        // Compact mode scales the render size by 0.75, so density drops from 160 to 120 as well.
        start("performance_compact", true);
        View surface = home.mapEmbed.surfaceView;
        // Width and height are rounded separately; a 901-pixel width would give 675.75, sent as
        // 676.
        assertEquals("open map " + HeadUnitApps.MAPS + " " + Math.round(surface.getWidth() * .75f) + "x"
                + Math.round(surface.getHeight() * .75f) + "@120 display 1", lastOpen());
        // A touch at 100,200 on the surface is scaled by 0.75 to 75,150 before reaching the app;
        // the 0 in the touch line is the ACTION_DOWN action.
        assertTrue(surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0)));
        assertEquals(List.of("touch map 0 75,150"), calls("touch"));
    }

    /** "Quay lại bản đồ" sends Back into the map pane. */
    @Test
    public void backInsideMapPane() throws Exception {
        start(null, null);
        // The setting is passed to the pane through the bridge, so panes are settled again before
        // the recorded calls are read.
        LuxTestSupport.tapSetting(home, "Xe & kết nối", "Quay lại bản đồ");
        LuxTestSupport.settlePanes();
        assertEquals(List.of("back map"), calls("back"));
    }

    /** A pane taken away (here: another map app chosen in the PiP menu) detaches, then closes. */
    @Test
    public void removedPaneDetachesAndCloses() throws Exception {
        start(null, null);
        // The PiP menu is built on the background executor and only exists after it is drained.
        LuxTestSupport.click(home.dashboardView, "Chọn ứng dụng PiP");
        LuxTestSupport.drain(home.backgroundExecutor);
        View menu = home.pipMenu.getWindow().getDecorView();
        LuxTestSupport.click(menu, "Tab Ô bên trái");
        LuxTestSupport.click(menu, "Chuyển ô bên trái: Vietmap Live");
        LuxTestSupport.settlePanes();
        // Detach must come right before close: the line after "detach map" is checked, not just
        // that both appear.
        assertEquals("close map", shell.calls.get(shell.calls.indexOf("detach map") + 1));
        // The replacement app opens on a new display, 2, rather than reusing display 1.
        assertTrue(lastOpen(), lastOpen().matches("open map " + HeadUnitApps.VIETMAP + " .* display 2"));
    }

    /** Placeholder tap without bridge shows help; "Bản đồ trong ô" keeps the lease; a tap with bridge takes a new one. */
    @Test
    public void placeholderTapAndReconnect() throws Exception {
        // Started without a bridge, so the placeholder stays up and a tap shows the help dialog
        // instead of opening anything.
        home = LuxTestSupport.startHome().get();
        home.mapEmbed.placeholder.performClick();
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ngắt cầu nối", help.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        help.dismiss();

        // The bridge arrives after the dialog is dismissed; the pane then opens on display 1.
        shell = HeadUnitShell.start();
        LuxTestSupport.settlePanes();
        LuxTestSupport.tapSetting(home, "Xe & kết nối", "Bản đồ trong ô");
        LuxTestSupport.settlePanes();
        // The setting keeps the existing lease, so nothing is closed and the open stays on display
        // 1.
        assertTrue(lastOpen().endsWith("display 1"));
        home.mapEmbed.placeholder.performClick();
        // A placeholder tap with the bridge up closes the old lease once and opens on display 2.
        LuxTestSupport.settlePanes();
        assertEquals(List.of("close map"), calls("close"));
        assertTrue(lastOpen().endsWith("display 2"));
    }

    /** "Ngắt cầu nối" stops the bridge and the pane falls back to its placeholder. */
    @Test
    public void stoppingBridgeBringsBackPlaceholder() throws Exception {
        start(null, null);
        // This setting opens the dialog whose neutral button stops the bridge.
        LuxTestSupport.tapSetting(home, "Xe & kết nối", "Kết nối ứng dụng");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Stopping is posted, so idling with no delay runs it before the shell's last call is
        // checked.
        LuxTestSupport.idle(0);
        assertEquals("stop", shell.calls.get(shell.calls.size() - 1));
        assertEquals(View.VISIBLE, home.mapEmbed.placeholder.getVisibility());
        // With the bridge gone the placeholder returns to its first-setup description, not the
        // retry text.
        assertEquals("Chạm để thiết lập kết nối bản đồ", home.mapEmbed.placeholder.getContentDescription());
    }

    /** A failed open shows "Thử mở lại …" and retries after 750, 2000 and 5000 ms, then waits for a tap. */
    @Test
    public void failedOpenRetriesThreeTimes() throws Exception {
        // The map component points at an app that is not installed, so every open attempt is
        // refused by the shell.
        start("map_component", "com.example.gone/.Main");
        assertEquals("Thử mở lại Bản đồ", home.mapEmbed.placeholder.getContentDescription());
        assertEquals(View.VISIBLE, home.mapEmbed.placeholder.getVisibility());
        // Counted after settling, so the refusal from the first attempt is already included.
        int refused = calls("refuse").size();
        // Each delay is timed from the previous attempt; a final 60 s wait shows that no fourth
        // retry follows the 5000 ms one.
        for (int delay : new int[] {750, 2000, 5000, 60_000}) {
            // One millisecond before the retry is due, no new refusal may appear.
            LuxTestSupport.idle(delay - 1);
            LuxTestSupport.settlePanes();
            assertEquals(refused, calls("refuse").size());
            LuxTestSupport.idle(1);
            LuxTestSupport.settlePanes();
            // At the exact delay one more refusal is recorded; three retries in all after the
            // first attempt.
            if (delay < 60_000) assertEquals(++refused, calls("refuse").size());
        }
        assertEquals(refused, calls("refuse").size());
    }
}
