/*
 * Robolectric tests for demo mode, where a simulated vehicle data source feeds the dashboard,
 * camera and climate panel in place of real data. The "demo" preference is committed before each
 * start, the settings toggle swaps the activity's data source, and scenarios, angle chips and
 * climate taps then drive the simulated state. Assertions read the text of dashboard views, so
 * they check both the simulated values and their formatting.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import app.home.DashboardView;
import app.home.HvacControl;
import app.home.NullVehicleDataSource;
import app.home.DemoDriveState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Demo mode, its scenarios, angle chips, dashboard and climate taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DemoModeTest {
    /**
     * The same preference file that the activity reads at start, so values written here are seen
     * on launch.
     */
    SharedPreferences prefs;
    HomeActivity home;
    DashboardView view;

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
        // Mode 0 is MODE_PRIVATE.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lux_home", 0);
    }

    void start(boolean demo) {
        // Committed before the activity starts, so demo mode is already on or off at creation.
        prefs.edit().putBoolean("demo", demo).commit();
        home = LuxTestSupport.startHome().get();
        view = home.dashboardView;
    }

    static String text(android.widget.TextView text) {
        return text.getText().toString();
    }

    /** The setting flips demo mode, its data source and the DEMO badge. */
    @Test
    public void settingTogglesDemo() {
        start(false);
        // Tapping the setting toggles it: the first tap turns demo on and the second turns it off.
        LuxTestSupport.tapSetting(home, "Giao diện", "Dữ liệu mô phỏng");
        assertTrue(prefs.getBoolean("demo", false));
        assertTrue(home.vehicleDataSource instanceof DemoDriveState);
        assertEquals(View.VISIBLE, view.demoBadge.getVisibility());
        // The demo source shows 18 km/h straight away, without waiting for a tick.
        assertEquals("18", text(view.speedText));
        LuxTestSupport.tapSetting(home, "Giao diện", "Dữ liệu mô phỏng");
        assertFalse(prefs.getBoolean("demo", true));
        // Turning demo off swaps in the null source, not the previous one.
        assertTrue(home.vehicleDataSource instanceof NullVehicleDataSource);
        assertEquals(View.GONE, view.demoBadge.getVisibility());
    }

    /** Scenarios need demo mode; "Lùi xe" puts the car in R with the obstacle behind. */
    @Test
    public void reverseScenario() {
        start(false);
        LuxTestSupport.tapSetting(home, "Giao diện", "Tình huống mô phỏng");
        // Without demo mode the scenario picker only shows a toast.
        assertEquals("Bật chế độ mô phỏng trước", ShadowToast.getTextOfLatestToast());
        LuxTestSupport.tapSetting(home, "Giao diện", "Dữ liệu mô phỏng");
        LuxTestSupport.tapSetting(home, "Giao diện", "Tình huống mô phỏng");
        // The scenario sets gear R, 0 km/h and a rear obstacle, and switches the camera into
        // manual mode.
        LuxTestSupport.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lùi xe · R · 0 km/h");
        assertEquals("R", text(view.gearBadge));
        assertEquals("0", text(view.speedText));
        assertTrue(home.manualCamera);
        // The distance uses a decimal comma: 0.4 m is shown as "0,4 m".
        assertEquals("PHÍA SAU 0,4 m", text(view.distanceView));
        assertEquals(View.VISIBLE, view.distanceView.getVisibility());
    }

    /** Angle chips switch the demo camera between the 360° top view and the rear photo. */
    @Test
    public void angleChips() {
        start(true);
        // The 360° chip shows the top-view simulation with its car bitmap loaded and both front
        // and rear distances.
        view.angleViews.get("360°").performClick();
        assertTrue(home.manualCamera);
        assertEquals(View.VISIBLE, view.cameraSimulation.getVisibility());
        assertNotNull(view.cameraSimulation.carTopBitmap);
        assertEquals("TRƯỚC 0,8 m   ·   SAU 1,2 m", text(view.distanceView));
        // The rear chip swaps to the camera image and reports the rear distance alone.
        view.angleViews.get("Sau").performClick();
        assertEquals(View.VISIBLE, view.cameraImage.getVisibility());
        assertEquals("PHÍA SAU 1,2 m", text(view.distanceView));
    }

    /** The demo dashboard keeps its own values past the 500 ms live tick. */
    @Test
    public void demoDashboardValues() {
        start(true);
        // One second covers two 500 ms live ticks, so values that survive it are not overwritten
        // by the tick.
        LuxTestSupport.idle(1000);
        assertEquals("18", text(view.speedText));
        assertEquals("D", text(view.gearBadge));
        assertEquals("1200", text(view.rpmText));
        assertEquals("90°", text(view.coolantText));
        assertEquals("13.8 V", text(view.voltageText));
        // The climate temperatures keep one decimal place.
        assertEquals("22.0°", text(view.climatePanel.driverPanel.tempText));
        assertEquals("23.5°", text(view.climatePanel.passengerPanel.tempText));
        assertEquals("3", text(view.climatePanel.driverPanel.fanText));
        assertTrue(view.carView.animating);
    }

    /** Climate taps in demo change the demo request and the readouts. */
    @Test
    public void demoClimateTaps() {
        start(true);
        LuxTestSupport.idle(1000);
        // One step up adds 0.5°: 22.0° becomes 22.5°.
        view.climatePanel.controlViews.get(HvacControl.DRIVER_TEMP_UP).performClick();
        view.climatePanel.controlViews.get(HvacControl.PASSENGER_FAN_UP).performClick();
        assertEquals("22.5°", text(view.climatePanel.driverPanel.tempText));
        assertEquals("3", text(view.climatePanel.passengerPanel.fanText));
        view.climatePanel.controlViews.get(HvacControl.AC).performClick();
        // AC toggles climate power, which the demo state shows as powerOn false.
        assertFalse(((DemoDriveState) home.vehicleDataSource).climate.powerOn);
        view.climatePanel.controlViews.get(HvacControl.MAX_AC).performClick();
        // Max AC drops the passenger temperature to 16.0° and the driver fan to 7.
        assertEquals("16.0°", text(view.climatePanel.passengerPanel.tempText));
        assertEquals("7", text(view.climatePanel.driverPanel.fanText));
    }
}
