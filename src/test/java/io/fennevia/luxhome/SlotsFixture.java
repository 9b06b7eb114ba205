/*
 * Resets shared singletons and the embed bridge before each test, then opens the launcher's own
 * preferences so tests can seed them before calling start(). start() launches HomeActivity and
 * drains its background executor; dialog() and pick() then act on the most recent dialog.
 */
package io.fennevia.luxhome;

import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up of the pane and quick-launch tests ({@link SlotsTest}, {@link QuickLaunchTest}): fresh singletons and
 * bridge, Lux Home's preferences, the launcher started, and the dialog and app picker it opens.
 */
abstract class SlotsFixture {
    static final String APPS = "Ứng dụng & widget";
    SharedPreferences prefs;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        LuxTestSupport.resetSingletons();
        LuxTestSupport.resetEmbedBridge();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lux_home", 0);
    }

    void start() throws Exception {
        home = LuxTestSupport.startHome().get();
        // Drained so that work queued at start-up has run before a test looks at views or prefs.
        LuxTestSupport.drain(home.backgroundExecutor);
    }

    View dialog() {
        // The latest dialog's decor view is the root that the text lookups and clicks search in.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the app list, then taps that app in the picker. */
    void pick(String label) throws Exception {
        LuxTestSupport.drain(home.backgroundExecutor);
        LuxTestSupport.click(dialog(), label);
    }
}
