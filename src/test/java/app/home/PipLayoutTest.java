/*
 * Robolectric tests for how screen width is split between the map pane, the middle cluster and the
 * right pane, covering the PiP menu, layout presets, the PiP settings panel and dragging dividers
 * on screen. A layout is serialized as two divider positions in hundredths of a percent of the
 * width, so "3900,6100" gives panes of 39%, 22% and 39%. Tests act through content-description
 * clicks, touch events and key events, then check the saved preferences, the panel's current
 * layout and whether the embedded panes are paused during edits. Embed state is reset before and
 * after each test so that a bridge started in one test is never found by another.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.LuxTestSupport;
import io.fennevia.luxhome.embed.HeadUnitShell;
import io.fennevia.luxhome.embed.PaneSurfaceShadow;
import io.fennevia.luxhome.host.HeadUnitApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** PiP menu, layout presets, the PiP panel and on-screen layout editing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PaneSurfaceShadow.class)
public class PipLayoutTest {
    /**
     * Started afresh in setUp, with only the Maps app installed.
     */
    HomeActivity home;
    /**
     * The activity's own preferences, so values the activity saves can be read back directly.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LuxTestSupport.resetSingletons();
        LuxTestSupport.resetEmbedBridge();
        HeadUnitApps.installApp(HeadUnitApps.MAPS, "Maps");
        home = LuxTestSupport.startHome().get();
        prefs = home.prefs;
    }

    /** Later tests' panes have no surfaces: they must not find this bridge. */
    @After
    public void tearDown() throws Exception {
        LuxTestSupport.resetEmbedBridge();
    }

    /** The PiP cog's popup, opened on the tab "Bố cục". */
    View openPipMenu() throws Exception {
        // The menu is built on the background executor and only exists after it is drained.
        LuxTestSupport.click(home.dashboardView, "Chọn ứng dụng PiP");
        LuxTestSupport.drain(home.backgroundExecutor);
        View menu = home.pipMenu.getWindow().getDecorView();
        // Selecting the "Bố cục" tab also saves tab 0 as the tab to reopen.
        LuxTestSupport.click(menu, "Tab Bố cục");
        return menu;
    }

    /** The cog opens "Ứng dụng PiP" on the saved tab; the tab is saved and a row runs its action after closing. */
    @Test
    public void pipMenuRowRunsItsAction() throws Exception {
        LuxTestSupport.click(home.dashboardView, "Chọn ứng dụng PiP");
        LuxTestSupport.drain(home.backgroundExecutor);
        assertTrue(home.pipMenu instanceof PipMenuDialog && home.pipMenu.isShowing());
        // With nothing saved yet, the menu opens on tab 2 and stores that index.
        assertEquals(2, prefs.getInt("pip_menu_tab_v2", -1));
        LuxTestSupport.click(home.pipMenu.getWindow().getDecorView(), "Tab Bố cục");
        assertEquals(0, prefs.getInt("pip_menu_tab_v2", -1));
        // The row's action runs after the dialog closes: pipMenu is cleared and edit mode is on.
        LuxTestSupport.click(home.pipMenu.getWindow().getDecorView(), "Chuyển bố cục: Chỉnh bố cục");
        assertNull(home.pipMenu);
        assertTrue(home.dashboardView.layout.editing);
    }

    /** A preset is applied and saved; the map pane whose scale changed is opened again at its new density. */
    @Test
    public void presetAppliedAndRescaledPaneReopened() throws Exception {
        // A bridge is needed so that the rescaled pane really reopens and the shell records it.
        HeadUnitShell shell = HeadUnitShell.start();
        // The "large" scale gives 192 dpi against the default 160, a factor of 1.2.
        prefs.edit().putString("pip_scale_map", "large").commit();
        LuxTestSupport.click(openPipMenu(), "Chuyển bố cục: Map rộng");
        LuxTestSupport.settlePanes();
        // The "Map rộng" preset puts the dividers at 48% and 68%, and it is presets[0].
        assertEquals("4800,6800", prefs.getString("pip_layout", null));
        assertEquals(PipSettingsPanel.presets[0], home.dashboardView.layout.currentLayout);
        String open = shell.calls.get(shell.calls.size() - 1);
        // The newest call must be the map pane's reopen at its new size and density, still on
        // display 1.
        assertTrue(open, open.endsWith(home.mapEmbed.surfaceView.getWidth() + "x" + home.mapEmbed.surfaceView.getHeight() + "@192 display 1"));
    }

    /** The PiP panel previews a preset and scales, keeps it as "Bố cục của tôi" and applies it. */
    @Test
    public void pipPanelSavesMyLayoutAndScales() throws Exception {
        LuxTestSupport.tapSetting(home, "Giao diện", "Bố cục PiP");
        PipSettingsPanel panel = (PipSettingsPanel) ShadowDialog.getLatestDialog();
        View view = panel.getWindow().getDecorView();
        LuxTestSupport.click(view, "Cân bằng");
        // "Cân bằng" is 3900,6100: 39% left, 6100 − 3900 = 2200 or 22% in the middle, and 10000 −
        // 6100 = 3900 or 39% on the right.
        assertEquals("Bản đồ 39% · Cụm giữa 22% · Ô phải 39% · Tự giữ kích thước tối thiểu", panel.summary.getText().toString());
        // Choosing the left pane's large size only updates the preview; nothing is saved before
        // "Áp dụng".
        LuxTestSupport.click(view, "Ô trái · Lớn");
        LuxTestSupport.click(view, "Lưu thành bố cục của tôi");
        // Picking another preset first shows that "Bố cục của tôi" brings back the saved layout
        // and not the last preview.
        LuxTestSupport.click(view, "Map rộng");
        LuxTestSupport.click(view, "Bố cục của tôi");
        // The custom layout sits at presets[2].
        assertEquals(PipSettingsPanel.presets[2], panel.layout);
        LuxTestSupport.click(view, "Áp dụng");
        assertFalse(panel.isShowing());
        // Applying saves the layout both as the custom layout and as the active one, together with
        // the map pane's scale.
        assertEquals("3900,6100", prefs.getString("pip_custom_layout", null));
        assertEquals("3900,6100", prefs.getString("pip_layout", null));
        assertEquals("large", prefs.getString("pip_scale_map", null));
        // "large" maps to pipScale 3 on the map pane.
        assertEquals(3, home.mapEmbed.pipScale);
    }

    /** Dividers and bar appear; dragging pauses the panes; Hoàn tác and Back revert; Mặc định and Khoá bố cục save the default. */
    @Test
    public void layoutEditedOnScreen() throws Exception {
        LayoutPanel panel = home.dashboardView.layout;
        // Task 24 enters on-screen layout editing, as the visible dividers and bar then show.
        new ActivityActionTask(home, 24).run();
        assertEquals(View.VISIBLE, panel.dividers[0].getVisibility());
        assertEquals(View.VISIBLE, panel.menu.getVisibility());
        assertTrue(home.layoutEditing);
        panel.dividers[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        // Pressing a divider pauses every embedded pane for the length of the drag.
        assertTrue(home.mapEmbed.paused && home.embedsPaused);
        panel.dividers[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 10, 0));
        // Releasing resumes the panes; the 100-pixel drag leaves the layout away from the default.
        panel.dividers[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 10, 0));
        assertFalse(home.mapEmbed.paused);
        assertNotEquals(SplitLayout.DEFAULT, panel.currentLayout);
        // "Hoàn tác" restores the layout as it was before editing and ends edit mode.
        LuxTestSupport.click(panel.menu, "Hoàn tác");
        assertEquals(SplitLayout.DEFAULT, panel.currentLayout);
        assertFalse(panel.editing || home.layoutEditing);

        new ActivityActionTask(home, 24).run();
        // A key press nudges the divider and pauses the panes too, but the resume is posted, so it
        // only happens once the looper idles.
        panel.dividers[1].onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(home.mapEmbed.paused);
        LuxTestSupport.idle(0);
        assertFalse(home.mapEmbed.paused);
        // Back also reverts; nothing is written to pip_layout because edits are saved only on
        // locking.
        home.onBackPressed();
        assertEquals(SplitLayout.DEFAULT, panel.currentLayout);
        assertNull(prefs.getString("pip_layout", null));

        new ActivityActionTask(home, 24).run();
        panel.dividers[1].onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        // "Mặc định" resets to SplitLayout.DEFAULT, so the earlier left nudge is dropped and
        // locking saves the default, 30% and 52%.
        LuxTestSupport.click(panel.menu, "Mặc định");
        LuxTestSupport.click(panel.menu, "Khoá bố cục");
        assertEquals("3000,5200", prefs.getString("pip_layout", null));
        // Widths with a middle under 5% still give a layout, its middle widened to 5%.
        assertEquals("5000,5500", SplitLayout.fromWeights(400, 0, 400).serialize());
    }
}
