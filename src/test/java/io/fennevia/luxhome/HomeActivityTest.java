/*
 * Checks that the manifest makes HomeActivity the HOME handler, and that its first layout puts the
 * dashboard under the content view with a clock, a date and a zero speed.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HomeActivityTest {

    /** Home resolves to Lux Home, which builds its dashboard with the clock and the car cells. */
    @Test
    public void homeStartsAsLauncherAndShowsDashboard() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolving the HOME intent goes through the manifest, so a missing HOME category fails
        // here.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertEquals(HomeActivity.class.getName(), resolved.activityInfo.name);

        HomeActivity activity = LuxTestSupport.startHome().get();
        assertSame(activity.dashboardView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // The clock reads as two digits, a colon and two digits.
        assertTrue(activity.clockView.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(activity.dateView.getText().toString().contains("ÂL"));
        // With no vehicle data the speed shows 0.
        assertEquals("0", activity.dashboardView.speedText.getText().toString());
    }
}
