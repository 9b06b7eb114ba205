/*
 * Calls the embed bridge through ContentResolver.call on its authority with the caller's uid set
 * on ShadowBinder, and tests PaneRegistry directly. PaneSurfaceShadow is installed for the class,
 * and the bridge is reset before and after each test.
 */
package io.fennevia.luxhome.embed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.LuxTestSupport;
import io.fennevia.luxhome.host.HeadUnitApps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/** The ADB side of the bridge: attach, diagnostics, the caller check and the shell's pane table. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = PaneSurfaceShadow.class)
public class EmbedBridgeTest {
    @Before
    public void setUp() throws Exception {
        LuxTestSupport.resetSingletons();
        LuxTestSupport.resetEmbedBridge();
    }

    /** Later tests' panes have no surfaces: they must not find this bridge. */
    @After
    public void tearDown() throws Exception {
        LuxTestSupport.resetEmbedBridge();
    }

    /** `adb shell content call --uri content://io.fennevia.luxhome.embed --method …` as that uid. */
    static Bundle call(int uid, String method, Bundle extras) {
        // The provider sees this uid as the Binder calling uid; the finally resets it even when
        // the call throws, as the refused calls below do.
        ShadowBinder.setCallingUid(uid);
        try {
            return RuntimeEnvironment.getApplication().getContentResolver()
                    .call(Uri.parse("content://io.fennevia.luxhome.embed"), method, null, extras);
        } finally {
            ShadowBinder.reset();
        }
    }

    static Bundle endpoint(Binder binder) {
        Bundle extras = new Bundle();
        extras.putBinder("endpoint", binder);
        return extras;
    }

    /** The shell's endpoint is attached, Lux Home's uid comes back and the panes open; a new endpoint stops the old. */
    @Test
    public void shellAttachOpensPanes() throws Exception {
        HeadUnitApps.installApp(HeadUnitApps.MAPS, "Maps");
        HomeActivity home = LuxTestSupport.startHome().get();
        assertEquals("Chạm để thiết lập kết nối bản đồ", home.mapEmbed.placeholder.getContentDescription());
        HeadUnitShell first = new HeadUnitShell();
        // Uid 2000, the shell, attaches and gets Lux Home's own uid; settling the panes hides the
        // map placeholder and asks the shell to open the installed Maps component.
        assertEquals(Process.myUid(), call(2000, "attach", endpoint(first)).getInt("app_uid"));
        LuxTestSupport.settlePanes();
        assertEquals(View.GONE, home.mapEmbed.placeholder.getVisibility());
        assertTrue(first.calls.get(0).startsWith("open map " + HeadUnitApps.MAPS));

        // A second shell attaching makes the bridge release the first one's display and stop it,
        // and the new shell gets the map pane.
        HeadUnitShell second = HeadUnitShell.start();
        LuxTestSupport.settlePanes();
        assertEquals(List.of("release display 1", "stop"), first.calls.subList(first.calls.size() - 2, first.calls.size()));
        assertTrue(second.calls.get(0).startsWith("open map " + HeadUnitApps.MAPS));
    }

    /** Speed, HVAC and performance status for shell and root; anyone else and bad attaches are refused. */
    @Test
    public void diagnosticsForShellAndRootOnly() {
        // Stored so performance_status can report the map component.
        RuntimeEnvironment.getApplication().getSharedPreferences("lux_home", Context.MODE_PRIVATE)
                .edit().putString("map_component", HeadUnitApps.MAPS).commit();
        assertTrue(call(2000, "speed_status", null).getString("mapping").startsWith("CAN7:105"));
        Bundle hvac = call(0, "hvac_status", null);
        // With no HVAC link, connected is false and the message age is -1.
        assertFalse(hvac.getBoolean("connected"));
        assertEquals(-1, hvac.getLong("rx_age_ms"));
        Bundle performance = call(2000, "performance_status", null);
        assertEquals(HeadUnitApps.MAPS, performance.getString("map_component"));
        assertTrue(performance.getBoolean("memory_auto_trim"));

        // The system uid 1000 and the app's own uid are refused; only shell 2000 and root 0 pass.
        for (int uid : new int[] {1000, Process.myUid()}) {
            assertThrows(SecurityException.class, () -> call(uid, "speed_status", null));
        }
        // A plain Binder endpoint gives SecurityException; missing extras and an unknown method
        // give IllegalArgumentException, even for root.
        assertThrows(SecurityException.class, () -> call(2000, "attach", endpoint(new Binder())));
        assertThrows(IllegalArgumentException.class, () -> call(2000, "attach", null));
        assertThrows(IllegalArgumentException.class, () -> call(0, "status", null));
    }

    /** The shell's pane table: one package per pane, and only the current lease may use or remove a pane. */
    @Test
    public void paneRegistryLeaseAndPackageRules() {
        PaneRegistry<String> panes = new PaneRegistry<>();
        Binder lease = new Binder(), stale = new Binder();
        // A pane holds a slot, a lease binder, a package and a value; a package placed in one slot
        // fails checkPackage for another.
        panes.put(EmbedSlot.MAP, lease, "vn.vietmap.live", "map");
        panes.checkPackage(EmbedSlot.MAP, "vn.vietmap.live");
        assertThrows(SecurityException.class, () -> panes.checkPackage(EmbedSlot.RIGHT, "vn.vietmap.live"));
        // A binder other than the lease neither sees nor removes the pane.
        assertNull(panes.owned(EmbedSlot.MAP, stale));
        assertNull(panes.remove(EmbedSlot.MAP, stale));
        assertEquals("map", panes.owned(EmbedSlot.MAP, lease).value());
        panes.put(EmbedSlot.RIGHT, stale, "com.zing.mp3", "right");
        assertEquals("map", panes.remove(EmbedSlot.MAP, lease).value());
        // Once MAP is removed, its package is free for RIGHT.
        panes.checkPackage(EmbedSlot.RIGHT, "vn.vietmap.live");
        List<String> drained = new ArrayList<>();
        // drain hands back the remaining panes and leaves the table empty.
        panes.drain().forEach(entry -> drained.add(entry.value()));
        assertEquals(List.of("right"), drained);
        assertNull(panes.get(EmbedSlot.RIGHT));
    }
}
