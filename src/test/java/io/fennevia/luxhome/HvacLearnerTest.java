/*
 * Sends HVAC frames as "ac_car_newdata" broadcasts and checks how the home screen's HvacLearner
 * parses them, counts them, shows them on the climate strip and saves its history to
 * hvac-learning.json. Saving is delayed and runs on the static HvacLearner.worker executor, so
 * saved() drains it before reading the file.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.home.ClimateStrip;
import app.home.HvacLearner;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Frames broadcast by another app as ac_car_newdata, and the learner's history file. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HvacLearnerTest {
    /**
     * A complete frame: counting fields from 0 after '#', field 8 (22.5) is the driver temperature
     * and field 12 (23.0) the passenger one, as the strip assertions show.
     */
    static final String GOOD = "#0,0,1,0,0,0,0,2,22.5,3,0,2,23.0,2,0,0,0,0,0&";

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
    }

    static void broadcast(String frame) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ac_car_newdata").putExtra("data", frame));
        // idle(0) runs the receiver queued on the main looper.
        LuxTestSupport.idle(0);
    }

    static JSONObject saved() throws Exception {
        LuxTestSupport.drain(HvacLearner.worker);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hvac-learning.json");
        // Reads the whole file as UTF-8 JSON and fails if nothing has been saved yet.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** Broadcast frames and their parsing: good (trailing newline), short and bad-temperature frames; saved 30 s later. */
    @Test
    public void broadcastFramesAreLearned() throws Exception {
        HomeActivity home = LuxTestSupport.startHome().get();
        ClimateStrip strip = home.dashboardView.climatePanel;
        // A trailing newline and space are accepted.
        broadcast(GOOD + "\n ");
        LuxTestSupport.idle(500);
        assertEquals("22.5°", strip.driverPanel.tempText.getText().toString());
        // One field short of GOOD: this is the rejected frame, counted as rejected_format.
        broadcast("#0,0,1,0,0,0,0,2,22.5,3,0,2,23.0,2,0,0,0,0&");
        // An out-of-range driver temperature still counts as accepted, but the strip shows a dash
        // for that side only.
        broadcast(GOOD.replace("22.5", "45.5"));
        LuxTestSupport.idle(500);
        assertEquals("—°", strip.driverPanel.tempText.getText().toString());
        assertEquals("23.0°", strip.passengerPanel.tempText.getText().toString());
        assertEquals(3, home.hvacLearner.stats.received);
        assertEquals(2, home.hvacLearner.stats.accepted);
        assertEquals(1, home.hvacLearner.stats.rejected);
        // After 10 s with no frames, the passenger side also falls back to a dash.
        LuxTestSupport.idle(10_000);
        assertEquals("—°", strip.passengerPanel.tempText.getText().toString());
        // Together with the earlier idles, this passes the 30 s save delay.
        LuxTestSupport.idle(20_000);
        JSONObject json = saved();
        assertEquals(3, json.getInt("received"));
        assertEquals(1, json.getInt("rejected_format"));
    }

    /** Closing unregisters the learner and writes the pending save; the next start loads it. */
    @Test
    public void closingWritesPendingHistory() throws Exception {
        ActivityController<HomeActivity> controller = LuxTestSupport.startHome();
        HvacLearner learner = controller.get().hvacLearner;
        broadcast(GOOD);
        // Destroy unregisters the receiver and writes the pending save without waiting out the
        // delay.
        controller.pause().stop().destroy();
        // Sent after destroy, this frame is not counted, so received stays at 1.
        broadcast(GOOD);
        assertEquals(1, learner.stats.received);
        assertEquals(1, saved().getInt("received"));
        HomeActivity next = LuxTestSupport.startHome().get();
        // Loading the previous file also runs on the worker.
        LuxTestSupport.drain(HvacLearner.worker);
        assertEquals(1, next.hvacLearner.previousSnapshot.getInt("received"));
    }
}
