/*
 * Exercises the FYT CAN path: HomeActivity binds the service, subscribes to codes, turns pushed
 * values into a FytStatus snapshot and the dashboard, and drives camera priority from speed and
 * gear. FytServiceStandIn.install sets up the service side, and the fyt field sends values and
 * counts subscriptions. Binding and subscribing run on home.fytService.executor, so start() drains
 * it before any assertion. car() pushes one full reading and advances the clock 100 ms so
 * main-looper handlers run. fourCamera is called before start, so its preferences are in place
 * when the activity starts.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import app.home.CameraOverlayView;
import app.home.FytStatus;
import io.fennevia.luxhome.host.FytServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Vehicle data from the FYT CAN service, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FytCanTest {
    Application app;
    FytServiceStandIn fyt;
    ActivityController<HomeActivity> controller;
    HomeActivity home;

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        fyt = FytServiceStandIn.install(app);
    }

    void start() throws Exception {
        controller = LuxTestSupport.startHome();
        home = controller.get();
        // Subscriptions are made on this executor, so draining it makes the asserted count
        // complete.
        LuxTestSupport.drain(home.fytService.executor);
    }

    /** Four-camera app active and the right pane not the camera, so priority may take the screen. */
    void fourCamera() {
        FytServiceStandIn.installFourCameraApp(app);
        app.getSharedPreferences("lux_home", 0).edit()
                .putString("camera_component", "com.syu.fourcamera2/com.syu.fourcamera.act.ActFourCamera")
                .putString("right_content", "empty").commit();
    }

    void car(float kph, boolean reverse) {
        // Arguments are speed, RPM, battery volts, a flag and reverse; RPM and volts are fixed at
        // 1200 and 13.8 for every test.
        fyt.sendCar(kph, 1200, 13.8f, true, reverse);
        LuxTestSupport.idle(100);
    }

    /** Start binds com.syu.ms.toolkit and subscribes module 7 (4 codes) and module 0 (2 codes). */
    @Test
    public void startBindsAndSubscribes() throws Exception {
        start();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(home.fytService.connection));
        // 6 is module 7's four codes plus module 0's two.
        assertEquals(6, fyt.subscriptions());
        assertEquals("Đọc CAN km/h · mapping đang thử", home.fytService.statusText);
    }

    /** A refused bind says the service is missing. */
    @Test
    public void refusedBindSaysNotFound() throws Exception {
        // Robolectric refuses binds to this action, so the bind fails at start.
        shadowOf(app).declareActionUnbindable("com.syu.ms.toolkit");
        start();
        assertEquals("Không tìm thấy FYT", home.fytService.statusText);
    }

    /** Values pushed by the service land in the snapshot; a lost service clears them. */
    @Test
    public void valuesReachSnapshotUntilServiceLost() throws Exception {
        start();
        car(18, false);
        FytStatus status = home.fytService.snapshot();
        assertEquals(18, status.kph);
        assertEquals(Integer.valueOf(1200), status.rpm);
        assertEquals(13.8f, status.batteryV, 0.001f);
        // Calls the connection's disconnect callback directly, as the system would if the service
        // went away.
        home.fytService.connection.onServiceDisconnected(new ComponentName("com.syu.ms", "x"));
        LuxTestSupport.idle(100);
        assertEquals("Mất kết nối FYT", home.fytService.statusText);
        // A lost service clears rpm to null instead of keeping the last value.
        assertNull(home.fytService.snapshot().rpm);
    }

    /** The dashboard shows speed, RPM and battery voltage from CAN. */
    @Test
    public void dashboardShowsCanValues() throws Exception {
        start();
        car(18, false);
        // Gives the dashboard time to redraw from the snapshot.
        LuxTestSupport.idle(500);
        assertEquals("18", home.dashboardView.speedText.getText().toString());
        // The content description carries the unit and the source as well as the number.
        assertEquals("Tốc độ CAN: 18 km/h", home.dashboardView.speedText.getContentDescription());
        assertEquals("1200", home.dashboardView.rpmText.getText().toString());
        assertEquals("13.8 V", home.dashboardView.voltageText.getText().toString());
    }

    /** Reverse puts the four-camera overlay fullscreen; forward gear at speed brings the pane back. */
    @Test
    public void reverseTakesCameraFullscreen() throws Exception {
        fourCamera();
        start();
        car(50, true);
        assertTrue(home.cameraFullscreen);
        // While fullscreen, the camera overlay sits in alternateContainer as its first child.
        assertTrue(home.alternateContainer.getChildAt(0) instanceof CameraOverlayView);
        assertEquals("Số R", home.frameMonitor.cameraPriorityReason);
        // 50 km/h forward is above the 35 km/h release point of slow-drive priority, so nothing
        // holds the camera fullscreen.
        car(50, false);
        assertFalse(home.cameraFullscreen);
        assertEquals(0, home.alternateContainer.getChildCount());
    }

    /** Stop unsubscribes every code and unbinds. */
    @Test
    public void stopUnsubscribes() throws Exception {
        start();
        controller.pause().stop();
        // Unsubscribing runs on the executor, so it is drained before counting.
        LuxTestSupport.drain(home.fytService.executor);
        assertEquals(0, fyt.subscriptions());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals("Đã ngắt FYT", home.fytService.statusText);
    }

    /** Readings count for 5 s after they arrive, then speed, RPM and volts are dropped. */
    @Test
    public void readingsExpireAfterFiveSeconds() throws Exception {
        start();
        car(18, false);
        // At 4900 ms the reading is still inside its 5 s lifetime.
        LuxTestSupport.idle(4900);
        assertEquals(18, home.fytService.snapshot().kph);
        // 101 ms more puts it at 5001 ms, past the limit: kph falls to 0 while rpm and batteryV
        // become null.
        LuxTestSupport.idle(101);
        FytStatus status = home.fytService.snapshot();
        assertEquals(0, status.kph);
        assertNull(status.rpm);
        assertNull(status.batteryV);
        LuxTestSupport.idle(500);
        assertEquals("0", home.dashboardView.speedText.getText().toString());
    }

    /** Only profile 3407923 counts, and a new profile clears the readings of the old one. */
    @Test
    public void onlyKnownProfileCounts() throws Exception {
        start();
        // Module 7 code 1000 carries the profile; 3407924 is not the accepted 3407923, so the
        // module 0 and module 7 values sent after it are ignored.
        fyt.send(7, 1000, 3407924);
        fyt.send(0, 50, 1);
        fyt.send(7, 105, 1800);
        fyt.send(7, 106, 1200);
        assertEquals(0, home.fytService.snapshot().kph);
        assertNull(home.fytService.snapshot().rpm);
        // car() sends under the accepted profile, so this reading counts.
        car(18, false);
        assertEquals(18, home.fytService.snapshot().kph);
        // Switching to another profile and back drops rawCan105 kept from before the switch.
        fyt.send(7, 1000, 3407924);
        fyt.send(7, 1000, FytServiceStandIn.PROFILE);
        assertNull(home.fytService.snapshot().rawCan105);
    }

    /** Slow driving sets camera priority under 30 km/h and clears it only at 35 km/h. */
    @Test
    public void slowDrivingHysteresis() throws Exception {
        fourCamera();
        start();
        // 29 is under 30, so priority turns on.
        car(29, false);
        assertTrue(home.cameraFullscreen);
        assertEquals("Đi chậm", home.frameMonitor.cameraPriorityReason);
        // 34 is above 30 but under 35, so the current state is kept.
        car(34, false);
        assertTrue(home.cameraFullscreen);
        // 35 reaches the release point and clears priority.
        car(35, false);
        assertFalse(home.cameraFullscreen);
        // 30 is not under 30, so priority stays off: between 30 and 35 the last state holds.
        car(30, false);
        assertFalse(home.cameraFullscreen);
    }

    /** Reverse is bit 0x20000 of the main status word, read only with ACC on. */
    @Test
    public void reverseBitNeedsAcc() throws Exception {
        start();
        car(0, false);
        // Bit 0x20000 set means reverse; the extra low bit does not change that.
        fyt.send(0, 134, 0x20000 | 0x1);
        assertTrue(home.fytService.snapshot().reversing);
        // A status word without 0x20000 reads as not reversing.
        fyt.send(0, 134, 0x10000);
        assertFalse(home.fytService.snapshot().reversing);
        fyt.send(0, 134, 0x20000);
        // Module 0 code 50 at 0 clears reversing even though the last status word still has the
        // reverse bit.
        fyt.send(0, 50, 0);
        assertFalse(home.fytService.snapshot().reversing);
    }
}
