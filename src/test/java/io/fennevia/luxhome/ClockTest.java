/*
 * Robolectric tests for the home screen clock, the solar and lunar date label and the clock face
 * carousel. Time checks use TimeConfig.zone and accept either the current or the previous minute,
 * because the minute can roll over between drawing and asserting. Lunar dates are checked by
 * calling the private static describeDate through reflection for fixed days around Tết, in leap
 * months and outside the supported year range. Face tests swipe and scroll the clock card and then
 * restart the activity to show that the chosen face is read back from preferences.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import app.home.ClockCardView;
import app.home.DateLabel;
import app.home.TimeConfig;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clock and lunar date, and the clock faces. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ClockTest {

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
    }

    /** Both minutes a check can straddle, as the clock shows them in Viet Nam time. */
    private static String nowOrMinuteBefore() {
        // Both minutes are joined with "|" so that one contains() call accepts either.
        ZonedDateTime now = ZonedDateTime.now(TimeConfig.zone);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("HH:mm");
        return f.format(now) + "|" + f.format(now.minusMinutes(1));
    }

    /** The clock shows the Viet Nam time and today's date with its lunar date, and ticks each minute. */
    @Test
    public void clockShowsVietNamTimeAndLunarDateEachMinute() {
        // Singletons are reset before each test, so the activity starts with the default face and
        // no saved state.
        HomeActivity activity = LuxTestSupport.startHome().get();
        assertTrue(nowOrMinuteBefore().contains(activity.clockView.getText()));
        LocalDate today = LocalDate.now(TimeConfig.zone);
        int weekday = today.getDayOfWeek().getValue();
        String date = activity.dateView.getText().toString();
        // The weekday label follows ISO numbering: Monday 1 gives "T2", Saturday 6 gives "T7", and
        // Sunday 7 becomes "CN" instead of "T8".
        assertTrue(date, date.startsWith(String.format("%s, %02d/%02d\n",
                weekday == 7 ? "CN" : "T" + (weekday + 1), today.getDayOfMonth(), today.getMonthValue())));
        assertTrue(date, date.endsWith(" \u00c2L"));
        assertTrue(activity.dateView.getContentDescription().toString()
                .startsWith("D\u01b0\u01a1ng l\u1ecbch " + today + "; \u00e2m l\u1ecbch ng\u00e0y "));

        // Blanked first so that text seen after the wait can only come from a new minute tick.
        activity.clockView.setText("");
        LuxTestSupport.idle(60_000);
        assertTrue(nowOrMinuteBefore().contains(activity.clockView.getText()));
    }

    private static DateLabel describe(String isoDate) throws Exception {
        // describeDate is private and static, so it is looked up by name and called with a null
        // receiver.
        Method describe = HomeActivity.class.getDeclaredMethod("describeDate", LocalDate.class);
        describe.setAccessible(true);
        return (DateLabel) describe.invoke(null, LocalDate.parse(isoDate));
    }

    /** Tết days, leap months (4N 2020, 6N 2025), the eve of Tết in the old lunar year, and outside 1900..2100. */
    @Test
    public void lunarDatesOfTetAndLeapMonths() throws Exception {
        // Four Tết days, each shown as lunar 1/1.
        assertEquals("CN, 22/01 \u00b7 1/1 \u00c2L", describe("2023-01-22").text);
        assertEquals("T7, 10/02 \u00b7 1/1 \u00c2L", describe("2024-02-10").text);
        assertEquals("T4, 29/01 \u00b7 1/1 \u00c2L", describe("2025-01-29").text);
        assertEquals("T3, 17/02 \u00b7 1/1 \u00c2L", describe("2026-02-17").text);
        // The day before Tết 2025 falls on 29/12 of lunar year 2024, not 2025.
        assertEquals("T3, 28/01 \u00b7 29/12 \u00c2L", describe("2025-01-28").text);
        assertTrue(describe("2025-01-28").description.endsWith("th\u00e1ng 12, n\u0103m 2024, gi\u1edd Vi\u1ec7t Nam"));
        // The suffix on the lunar month marks a leap month.
        assertEquals("T7, 23/05 \u00b7 1/4N \u00c2L", describe("2020-05-23").text);
        assertTrue(describe("2020-05-23").description.contains("ng\u00e0y 1, th\u00e1ng 4 nhu\u1eadn, n\u0103m 2020"));
        assertEquals("T6, 25/07 \u00b7 1/6N \u00c2L", describe("2025-07-25").text);
        assertEquals("T3, 16/12 \u00b7 27/10 \u00c2L", describe("2025-12-16").text);
        // A date past 2100 is outside the table and still gets a label, with a placeholder in
        // place of the lunar date.
        assertEquals("T7, 01/01 \u00b7 \u00c2L \u2014", describe("2101-01-01").text);
    }

    /**
     * Down, move and up all share the same time stamp, which is enough for the card's swipe
     * handling.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down lands at fromX and the move and up at toX, at a fixed y of 40.
            MotionEvent event = MotionEvent.obtain(t, t, action, action == MotionEvent.ACTION_DOWN ? fromX : toX, 40, 0);
            view.dispatchTouchEvent(event);
            // Recycled after dispatch so that the pooled events can be reused.
            event.recycle();
        }
    }

    /** A left swipe and accessibility scrolls cycle the 10 faces; the face is saved and comes back after a restart. */
    @Test
    public void swipeAndScrollCycleFacesThatSurviveRestart() {
        HomeActivity activity = LuxTestSupport.startHome().get();
        ClockCardView clock = (ClockCardView) activity.clockView.getParent().getParent();
        assertEquals(0, clock.faceIndex);
        // A leftward swipe of 150 pixels moves to the next face.
        swipe(clock, 200, 50);
        assertEquals(1, clock.faceIndex);
        clock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        // Two backward scrolls go from 1 to 0 and then wrap to 9, the last of ten faces.
        clock.performAccessibilityAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD, null);
        assertEquals(9, clock.faceIndex);
        // Each change is saved under the same key that the backup codec accepts from 0 to 9.
        assertEquals(9, activity.prefs.getInt("signature_clock_face", -1));

        // A new activity in the same test reads the saved face, not the default 0.
        HomeActivity restarted = LuxTestSupport.startHome().get();
        ClockCardView again = (ClockCardView) restarted.clockView.getParent().getParent();
        assertEquals(9, again.faceIndex);
        assertTrue(again.getContentDescription().toString().contains("Pearl Eclipse. M\u1eabu 10/10."));
    }
}
