/*
 * Drives the launcher's app slots through the real UI: the quick-launch rail on the dashboard, the
 * desktop mini grid in the right pane, and the slot editors opened from settings or from the grid.
 * Every test installs a set of head-unit apps, starts the home screen through the fixture, and
 * then checks two things: the newline-separated component lists saved in preferences, and the
 * labels the rebuilt views show. Drags are simulated by sending platform drag events from the
 * window root, using the local state the long-press listener set up.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.home.DragStartListener;
import app.home.LauncherMenuPanel;
import app.home.ValuePair;
import io.fennevia.luxhome.host.HeadUnitApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The quick-launch rail, the desktop mini grid and their 8-slot editors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class QuickLaunchTest extends SlotsFixture {
    /** The quick-launch editor opened from the settings, once its apps are loaded. */
    LauncherMenuPanel openQuickLaunchEditor() throws Exception {
        // The editor loads its app list on the background executor, so that executor is drained
        // before the dialog is used.
        LuxTestSupport.tapSetting(home, APPS, "Ứng dụng mở nhanh");
        LuxTestSupport.drain(home.backgroundExecutor);
        return (LauncherMenuPanel) ShadowDialog.getLatestDialog();
    }

    /** Long-press on one item, then the platform's drag: started for every view, dropped on the other's centre. */
    static void drag(View from, View to) {
        // The long-click listener must be a DragStartListener. Its dragGroup and position are read
        // after the long press, which is what fills them.
        DragStartListener start = (DragStartListener) shadowOf(from).getOnLongClickListener();
        from.performLongClick();
        // The same local state goes on every event, so the drop target can tell which group and
        // which position the drag came from.
        ValuePair state = new ValuePair(start.dragGroup, start.position);
        int[] at = new int[2];
        // The drop point is the target's centre in window coordinates. For example, a view at x 0
        // and 112 px wide gets a drop at x 56.
        to.getLocationInWindow(at);
        View root = from.getRootView();
        // The events are dispatched from the root, so every view in the window that has a drag
        // listener sees the start and can accept the drop.
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(state).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(state)
                .setX(at[0] + to.getWidth() / 2f).setY(at[1] + to.getHeight() / 2f).build());
        // DRAG_ENDED is sent as well, so listeners reset their drag state; the 100 ms idle then
        // runs the saves and rebuilds they post.
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(state).build());
        LuxTestSupport.idle(100);
    }

    static String lines(String... components) {
        // The expected preference value lists flattened components, one per line, in slot order.
        return String.join("\n", components);
    }

    /** Labels of a grid's cells, from their content descriptions after the prefix. */
    static List<String> cells(ViewGroup grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            String description = String.valueOf(grid.getChildAt(i).getContentDescription());
            // The label is whatever follows the first ": ". For example, "Desktop mini: Chrome"
            // gives "Chrome". A description without ": " loses only its first character, since
            // indexOf returns -1.
            labels.add(description.substring(description.indexOf(": ") + 2));
        }
        return labels;
    }

    /** The first start seeds the rail once with the default apps that are installed. */
    @Test
    public void firstStartSeedsRailOnce() throws Exception {
        // Only two of the default apps are installed, so the seeded list holds just those two, in
        // the default order.
        HeadUnitApps.installApp(HeadUnitApps.YOUTUBE, "YouTube");
        HeadUnitApps.installApp(HeadUnitApps.MAPS, "Maps");
        start();
        assertEquals(lines(HeadUnitApps.YOUTUBE, HeadUnitApps.MAPS), prefs.getString("quick_launch_apps", null));
        assertEquals(List.of("YouTube", "Maps"), cells(home.dashboardView.appList));

        // Zing MP3 is installed after the first start. A second start must leave the list
        // unchanged, because the seeding happens only once.
        HeadUnitApps.installApp(HeadUnitApps.ZING, "Zing MP3");
        start();
        assertEquals(lines(HeadUnitApps.YOUTUBE, HeadUnitApps.MAPS), prefs.getString("quick_launch_apps", null));
    }

    /** Rule: a list the user emptied stays empty; it is not seeded again. */
    @Test
    public void emptiedRailNotSeededAgain() throws Exception {
        HeadUnitApps.install();
        // An empty string differs from a missing key: it records that the user cleared the list.
        prefs.edit().putString("quick_launch_apps", "").commit();
        start();
        assertEquals("", prefs.getString("quick_launch_apps", null));
        assertEquals(0, home.dashboardView.appList.getChildCount());
    }

    /** Rows fit the rail's height; a tap launches the app on the home display; a drag reorders and is saved. */
    @Test
    public void railLaunchesInOrderAfterDrag() throws Exception {
        HeadUnitApps.install();
        start();
        ViewGroup rail = home.dashboardView.appList;
        assertEquals(List.of("YouTube", "Zing MP3", "Maps"), cells(rail));
        ViewGroup row = (ViewGroup) rail.getChildAt(0);
        // The mdpi qualifier makes 1 dp equal 1 px, so the row is 112 px high and the icon 48 px
        // wide.
        assertEquals(112, row.getHeight());
        assertEquals(48, row.getChildAt(0).getWidth());
        assertEquals(11f, ((TextView) row.getChildAt(1)).getTextSize(), 0f);

        row.performClick();
        IntentForResult launched = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HeadUnitApps.YOUTUBE, launched.intent.getComponent().flattenToString());
        // The flags must equal NEW_TASK exactly, with no other flag added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launched.intent.getFlags());
        // The launch options carry a display id, so the app opens on the home display.
        assertTrue(launched.options.containsKey("android.activity.launchDisplayId"));

        // Dragging the first row onto the third moves it to the end and shifts the others up.
        // Starting from YouTube, Zing MP3, Maps, this gives Zing MP3, Maps, YouTube.
        drag(rail.getChildAt(0), rail.getChildAt(2));
        assertEquals(lines(HeadUnitApps.ZING, HeadUnitApps.MAPS, HeadUnitApps.YOUTUBE), prefs.getString("quick_launch_apps", null));
        assertEquals(List.of("Zing MP3", "Maps", "YouTube"), cells(rail));
        // The click is checked after the drag to show that the rebuilt first row launches the app
        // that now sits first.
        rail.getChildAt(0).performClick();
        assertEquals(HeadUnitApps.ZING, shadowOf(home).getNextStartedActivity().getComponent().flattenToString());
    }

    /** The desktop mini grid opens an app in the right pane, Back leaves it, a drag reorders and is saved. */
    @Test
    public void desktopMiniOpensReordersAndGoesBack() throws Exception {
        HeadUnitApps.install();
        // With right_content set to desktop, the right pane shows the mini grid, holding the four
        // default apps once they are installed.
        prefs.edit().putString("right_content", "desktop").commit();
        start();
        ViewGroup grid = home.desktopView.grid;
        assertEquals(List.of("YouTube", "Zing MP3", "Chrome", "Vietmap Live"), cells(grid));
        LuxTestSupport.click(grid, "Desktop mini: Chrome");
        assertEquals(HeadUnitApps.CHROME, prefs.getString("desktop_component", null));
        // Opening an app replaces the mini grid with an embedded pane for that component and
        // stores the component in desktop_component.
        assertNull(home.desktopView);
        assertEquals(HeadUnitApps.CHROME, home.rightEmbed.component.flattenToString());
        assertEquals(View.VISIBLE, home.dashboardView.desktopMiniButton.getVisibility());
        home.onBackPressed();
        // Back closes the embedded pane. The grid is rebuilt on the background executor, hence the
        // drain before it is read again.
        assertNull(home.rightEmbed);
        LuxTestSupport.drain(home.backgroundExecutor);

        grid = home.desktopView.grid;
        // Moving the first cell onto the second swaps those two and keeps the order of the rest.
        drag(grid.getChildAt(0), grid.getChildAt(1));
        assertEquals(lines(HeadUnitApps.ZING, HeadUnitApps.YOUTUBE, HeadUnitApps.CHROME, HeadUnitApps.VIETMAP),
                prefs.getString("mini_desktop_apps", null));
        assertEquals(List.of("Zing MP3", "YouTube", "Chrome", "Vietmap Live"), cells(grid));
    }

    /** The quick-launch editor fills, clears and reorders slots; "Áp dụng" saves and refills the rail. */
    @Test
    public void quickLaunchEditorAppliesToRail() throws Exception {
        HeadUnitApps.install();
        start();
        LauncherMenuPanel editor = openQuickLaunchEditor();
        // Slot 4 starts empty. The fixture's pick chooses Chrome for it from the app chooser.
        LuxTestSupport.click(dialog(), "Mở nhanh ô 4: Trống");
        pick("Chrome");
        // The slots now read YouTube, Zing MP3, Maps, Chrome. Removing slot 2 leaves YouTube,
        // empty, Maps, Chrome.
        LuxTestSupport.click(editor.getWindow().getDecorView(), "Gỡ mở nhanh ô 2");
        // Moving slot 1 onto slot 3 gives Maps and YouTube in front of Chrome. The empty slot is
        // left out of the saved list, so three components remain.
        drag(editor.gridLayout.getChildAt(0), editor.gridLayout.getChildAt(2));
        // Nothing is saved until "Áp dụng"; applying both writes the preference and rebuilds the
        // rail.
        LuxTestSupport.click(editor.getWindow().getDecorView(), "Áp dụng");
        assertEquals(lines(HeadUnitApps.MAPS, HeadUnitApps.YOUTUBE, HeadUnitApps.CHROME), prefs.getString("quick_launch_apps", null));
        assertEquals(List.of("Maps", "YouTube", "Chrome"), cells(home.dashboardView.appList));
    }

    /** The desktop mini editor's "Mặc định" and "Áp dụng" save the list and refresh the grid; "Huỷ" saves nothing. */
    @Test
    public void desktopMiniEditorDefaultsAndApply() throws Exception {
        HeadUnitApps.install();
        // The stored list holds only Maps. If "Huỷ" saved anything, the defaults would replace it.
        prefs.edit().putString("right_content", "desktop").putString("mini_desktop_apps", HeadUnitApps.MAPS).commit();
        start();
        LuxTestSupport.click(home.desktopView, "Tuỳ chỉnh Desktop mini");
        LuxTestSupport.drain(home.backgroundExecutor);
        // "Mặc định" refills the editor with the defaults, but only in the dialog; "Huỷ" then
        // drops that change.
        LuxTestSupport.click(dialog(), "Mặc định");
        LuxTestSupport.click(dialog(), "Huỷ");
        assertEquals(HeadUnitApps.MAPS, prefs.getString("mini_desktop_apps", null));

        LuxTestSupport.tapSetting(home, APPS, "Ứng dụng Desktop mini");
        LuxTestSupport.drain(home.backgroundExecutor);
        LuxTestSupport.click(dialog(), "Mặc định");
        LuxTestSupport.click(dialog(), "Áp dụng");
        // The second editor is opened from settings. Applying the defaults saves the four default
        // apps in their default order.
        assertEquals(lines(HeadUnitApps.YOUTUBE, HeadUnitApps.ZING, HeadUnitApps.CHROME, HeadUnitApps.VIETMAP),
                prefs.getString("mini_desktop_apps", null));
        // The grid refresh happens on the background executor, so it is drained before the cells
        // are read.
        LuxTestSupport.drain(home.backgroundExecutor);
        assertEquals(List.of("YouTube", "Zing MP3", "Chrome", "Vietmap Live"), cells(home.desktopView.grid));
    }

    /** Rule: an app already in another slot is refused with its slot number; re-choosing it for its own slot is kept. */
    @Test
    public void duplicateSlotRefused() throws Exception {
        HeadUnitApps.install();
        start();
        LauncherMenuPanel editor = openQuickLaunchEditor();
        // Slots are numbered from 1 on screen, while items is 0-based, so slot 5 is items.get(4).
        LuxTestSupport.click(dialog(), "Mở nhanh ô 5: Trống");
        pick("Zing MP3");
        // Zing MP3 already sits in slot 2, so choosing it for slot 5 is refused with that slot
        // number, and slot 5 stays empty.
        assertEquals("Ứng dụng đã có ở ô 2", ShadowToast.getTextOfLatestToast());
        assertNull(editor.items.get(4));

        // The toast record is cleared, so a null result below proves that no new toast was shown.
        ShadowToast.reset();
        LuxTestSupport.click(editor.getWindow().getDecorView(), "Mở nhanh ô 2: Zing MP3");
        // Choosing the app a slot already holds is not treated as a duplicate, so the slot keeps
        // it without a toast.
        pick("Zing MP3");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(HeadUnitApps.ZING, editor.items.get(1).component.flattenToString());
    }
}
