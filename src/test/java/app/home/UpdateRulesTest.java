/*
 * Tests for the update checks: the manifest parser's field rules, how UpdateManager reports a
 * manifest that is not newer or needs a newer Android, and the redirect cap on fetching the feed.
 * Manifests are produced from one valid JSON template by replacing one substring, so each case
 * changes exactly one field. A local UpdateServer serves the feed and a chain of redirect hops,
 * and is stopped in a finally block even if an assertion fails.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;

import io.fennevia.luxhome.LuxTestSupport;
import io.fennevia.luxhome.host.UpdateServer;

import java.io.IOException;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the update jobs rest on: the manifest's fields, what a manifest says to the user, the feed's redirects. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    /**
     * Valid in every field: version code 52, a 1000-byte size, minSdk 29, an https URL and a
     * 64-character hex sha256 in upper case.
     */
    private static final String MANIFEST = "{\"schema\":1,\"packageName\":\"io.fennevia.luxhome\",\"versionCode\":52,"
            + "\"versionName\":\"0.3.49\",\"sizeBytes\":1000,\"minSdk\":29,\"apkUrl\":\"https://127.0.0.1/a.apk\","
            + "\"sha256\":\"" + "AB".repeat(32) + "\"}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LuxTestSupport.resetSingletons();
    }

    /** Schema, package, version, size, minSdk, sha256 and https: any field out of its rule rejects the manifest. */
    @Test
    public void manifestFieldOutOfRuleRejected() throws Exception {
        // The hash is stored lower-cased.
        assertEquals("ab".repeat(32), new UpdateInfo(MANIFEST).sha256);
        // Each pair is a substring of the template and its replacement; the last one deletes the
        // minSdk field entirely.
        String[][] changes = {
                {"\"schema\":1", "\"schema\":2"}, {"io.fennevia.luxhome", "io.fennevia.other"},
                {"\"versionCode\":52", "\"versionCode\":0"}, {"\"0.3.49\"", "\" \""}, {"\"0.3.49\"", "\"" + "9".repeat(65) + "\""},
                {"\"sizeBytes\":1000", "\"sizeBytes\":0"}, {"\"sizeBytes\":1000", "\"sizeBytes\":157286401"},
                {"\"minSdk\":29", "\"minSdk\":28"}, {"\"minSdk\":29", "\"minSdk\":1001"},
                {"AB".repeat(32), "AB".repeat(31) + "AG"}, {"AB".repeat(32), "AB".repeat(31)},
                {"https://127", "http://127"}, {"https://127", "https://user@127"}, {",\"minSdk\":29", ""}};
        for (String[] change : changes) {
            try {
                new UpdateInfo(MANIFEST.replace(change[0], change[1]));
                // Reached only when the constructor accepted the changed manifest; the replacement
                // names the case in the failure.
                fail(change[1]);
            } catch (JSONException | IllegalArgumentException expected) {
            }
        }
    }

    /** A manifest not newer than 51, or needing a newer Android, is told as such and announced to nobody. */
    @Test
    public void oldOrIncompatibleVersionNotOffered() throws Exception {
        UpdateManager updates = new UpdateManager(app);
        // Version 51 is treated as not newer, so the status reports the newest version already
        // installed.
        new TwoArgTask(updates, new UpdateInfo(MANIFEST.replace("\"versionCode\":52", "\"versionCode\":51")), 1).run();
        assertEquals("Bạn đang dùng phiên bản mới nhất", updates.statusText);
        new TwoArgTask(updates, new UpdateInfo(MANIFEST.replace("\"minSdk\":29", "\"minSdk\":36")), 1).run();
        // A minSdk of 36 is reported with the Android version it needs.
        assertEquals("Phiên bản mới cần Android 36 trở lên", updates.statusText);
        // Neither case posts notification 501 or records a "notified" time.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(501));
        assertEquals(-1L, updates.prefs.getLong("notified", -1L));
    }

    /** The feed is fetched through redirects within five responses; a fifth redirect fails the check. */
    @Test
    public void feedRedirectLimit() throws Exception {
        // The server holds a 100-byte APK announced as version 52.
        UpdateServer server = UpdateServer.plugIn(app, new byte[100], 52, "0.3.49", 29);
        try {
            String hops = server.feedUrl.replace("/stable.json", "/hop/");
            // The hop number is the count of redirects still to follow; four are followed to the
            // feed.
            assertTrue(UpdateManager.fetchJson(hops + 4).contains("\"versionCode\":52"));
            // Five redirects exceed the cap and fail with IOException.
            assertThrows(IOException.class, () -> UpdateManager.fetchJson(hops + 5));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }
}
