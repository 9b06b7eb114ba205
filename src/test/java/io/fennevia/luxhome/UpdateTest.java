/*
 * Drives HomeActivity's update flow under Robolectric against UpdateServer, plugged in before each
 * test with a 50,000-byte APK body, version code 52 and name 0.3.49, and stopped after it.
 * UpdateManager reads the feed, polls downloads and checks APKs on updates.worker, so each step
 * that starts update work is followed by advancing the looper clock where a timer or poll is
 * involved, then draining that worker before status text, notifications or started intents are
 * read. Screens are reached by clicking labels as a user would.
 */
package io.fennevia.luxhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.home.SettingSummary;
import app.home.UpdateDialog;
import app.home.UpdateManager;
import io.fennevia.luxhome.host.UpdateServer;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The update jobs, against the loopback update server serving a newer signed APK of this package. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class UpdateTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] apk = new byte[50_000];
    private UpdateServer server;
    private ActivityController<HomeActivity> home;
    private UpdateManager updates;

    @Before
    public void setUp() throws Exception {
        LuxTestSupport.resetSingletons();
        // A fixed seed gives the same served bytes every run, so the installed file can be
        // compared byte for byte.
        new Random(52).nextBytes(apk);
        server = UpdateServer.plugIn(app, apk, 52, "0.3.49", 29);
        home = LuxTestSupport.startHome();
        updates = home.get().updateManager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 60 s after resume the feed is read and the Settings row tells of the new version; not again within 6 h. */
    @Test
    public void timerChecksFeedAtMostOncePerSixHours() throws Exception {
        LuxTestSupport.idle(60_000);
        // The 60 s timer only queues the feed read; draining the worker performs it.
        LuxTestSupport.drain(updates.worker);
        assertEquals("Có phiên bản 0.3.49", new SettingSummary(home.get()).apply("update"));
        // Resuming starts the 60 s timer again, but with the last check about 60 s old, far inside
        // 6 h, no second manifest request is made.
        home.pause().resume();
        LuxTestSupport.idle(60_000);
        LuxTestSupport.drain(updates.worker);
        assertEquals(1, server.manifestRequests);
    }

    /** A new version is announced once (toast, notification 501); its tap opens the update screen. */
    @Test
    public void newVersionAnnouncedOnceAndTapOpensUpdateScreen() throws Exception {
        LuxTestSupport.idle(60_000);
        LuxTestSupport.drain(updates.worker);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(501);
        assertEquals("Lux Home 0.3.49", shadowOf(notification).getContentTitle());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Lux Home 0.3.49 đã có"));
        // With the notifications cleared, a forced check for the same version posts none again:
        // each version is announced once.
        notifications.cancelAll();
        updates.checkForUpdates(true);
        LuxTestSupport.drain(updates.worker);
        assertNull(shadowOf(notifications).getNotification(501));

        // The PendingIntent's saved intent arrives as a new intent; idling runs what it posts,
        // which opens an UpdateDialog of kind 1.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        home.newIntent(tap);
        LuxTestSupport.idle(0);
        assertEquals(1, ((UpdateDialog) ShadowDialog.getLatestDialog()).kind);
    }

    /** Settings → update screen; a non-https server is refused on the field; Kiểm tra shows the version, size and notes. */
    @Test
    public void updateScreenSavesServerAndChecks() throws Exception {
        UpdateDialog screen = openUpdateScreen();
        // The installed app is 0.3.48, code 51, one below the served 52.
        assertTrue(screen.status.getText().toString().startsWith("Đang dùng 0.3.48 (51)"));
        TextView feed = (TextView) screen.feedUrl;
        // An http address is refused with an error on the field; the server's own feedUrl is then
        // accepted.
        feed.setText("http://127.0.0.1/stable.json");
        click(screen, "Lưu máy chủ");
        assertEquals("Địa chỉ cập nhật phải dùng HTTPS hợp lệ", feed.getError().toString());
        feed.setText(server.feedUrl);
        click(screen, "Lưu máy chủ");
        assertShows(screen, "Đã lưu máy chủ cập nhật");

        screen.check.performClick();
        LuxTestSupport.drain(updates.worker);
        assertShows(screen, "Có phiên bản 0.3.49\n\nPhiên bản 0.3.49 · ");
        // Nothing is downloaded and verified yet, so only download is enabled.
        assertTrue(((View) screen.download).isEnabled());
        assertFalse(((View) screen.install).isEnabled());
    }

    /** Tải APK → progress → the copied APK is verified before "Cài cập nhật" is enabled. */
    @Test
    public void downloadShowsProgressThenVerifiesApk() throws Exception {
        UpdateDialog screen = checkedUpdateScreen();
        ((View) screen.download).performClick();
        long id = updates.pendingDownloadId();
        // 25,000 of 50,000 bytes delivered; 1.5 s of looper time lets the progress poll run and
        // report 50 %.
        server.deliver(app, id, apk.length / 2);
        LuxTestSupport.idle(1_500);
        LuxTestSupport.drain(updates.worker);
        assertShows(screen, "Đang tải APK · 50%");

        server.deliver(app, id, apk.length);
        LuxTestSupport.idle(5_000);
        LuxTestSupport.drain(updates.worker);
        assertShows(screen, "Đã xác minh APK · Sẵn sàng cài đặt");
        assertTrue(((View) screen.install).isEnabled());
        // Version code 52 is stored under ready once the APK is verified.
        assertEquals(52L, updates.prefs.getLong("ready", -1));
        assertFalse(updates.hasPendingDownload());
    }

    /** Without the install permission, the unknown-sources screen; with it, the installer on the re-verified file. */
    @Test
    public void installOpensInstallerOnVerifiedFile() throws Exception {
        UpdateDialog screen = checkedUpdateScreen();
        download(screen);
        ((View) screen.install).performClick();
        // Without permission to request installs, the click opens the unknown-sources screen for
        // this package instead of the installer.
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:io.fennevia.luxhome", settings.getDataString());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // As on a device: the update screen's window has focus, HomeActivity's does not.
        home.windowFocusChanged(false);
        focus(screen, true);
        ((View) screen.install).performClick();
        // Re-verification runs on the worker; the installer gets a read grant on the provider's
        // content URI, whose type matches and whose file holds exactly the served bytes.
        LuxTestSupport.drain(updates.worker);
        Intent installer = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content://io.fennevia.luxhome.updates/verified.apk", installer.getDataString());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(installer.getType(), app.getContentResolver().getType(installer.getData()));
        assertArrayEquals(apk, Files.readAllBytes(UpdateFileProvider.getVerifiedApkFile(app).toPath()));

        // Lux Home loses focus before the re-verification ends: no installer.
        CountDownLatch verifying = new CountDownLatch(1);
        // A blocking task keeps the worker busy, so the click's re-verification queues behind it
        // and focus can be lost before it ends.
        updates.worker.execute(() -> {
            try {
                verifying.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ((View) screen.install).performClick();
        focus(screen, false);
        // Released, the verification ends with focus gone: the status reports the APK verified,
        // yet no installer starts.
        verifying.countDown();
        LuxTestSupport.drain(updates.worker);
        assertShows(screen, "APK đã xác minh");
        assertNull(shadowOf(home.get()).getNextStartedActivity());

        // Same-length bytes unlike the APK make re-verification of the stored file fail.
        Files.write(UpdateFileProvider.getVerifiedApkFile(app).toPath(), new byte[apk.length]);
        ((View) screen.install).performClick();
        LuxTestSupport.drain(updates.worker);
        assertShows(screen, "Kiểm tra APK thất bại · hãy tải lại");
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /** A byte changed in the served APK after the manifest was read: refused, nothing to install. */
    @Test
    public void tamperedApkRefused() throws Exception {
        UpdateDialog screen = checkedUpdateScreen();
        // One bit of byte 1234 flipped after the manifest was read: the download is refused and no
        // verified file is left.
        server.apk[1234] ^= 1;
        download(screen);
        assertShows(screen, "APK không hợp lệ hoặc khác chữ ký · Đã từ chối");
        assertFalse(((View) screen.install).isEnabled());
        assertFalse(UpdateFileProvider.getVerifiedApkFile(app).exists());
    }

    private UpdateDialog openUpdateScreen() {
        // Settings, then System, then the update row; the trailing comma matches only a label that
        // goes on past the name.
        click(home.get().dashboardView, "Cài đặt Lux Home");
        View settings = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(settings, "Hệ thống");
        click(settings, "Cập nhật Lux Home,");
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private UpdateDialog checkedUpdateScreen() throws Exception {
        UpdateDialog screen = openUpdateScreen();
        screen.check.performClick();
        LuxTestSupport.drain(updates.worker);
        return screen;
    }

    /** Tải APK, the whole APK delivered, the first poll. */
    private void download(UpdateDialog screen) throws Exception {
        ((View) screen.download).performClick();
        server.deliver(app, updates.pendingDownloadId(), apk.length);
        LuxTestSupport.idle(1_500);
        LuxTestSupport.drain(updates.worker);
    }

    /** The window focus the window manager gives the update screen. */
    private static void focus(UpdateDialog screen, boolean hasFocus) {
        // Focus is dispatched through the decor view's ViewRootImpl shadow; idling runs what the
        // change posts.
        ShadowViewRootImpl root = Shadow.extract(screen.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(hasFocus);
        LuxTestSupport.idle(0);
    }

    private static void assertShows(UpdateDialog screen, String text) {
        String shown = screen.status.getText().toString();
        assertTrue(shown, shown.contains(text));
    }

    private static void click(UpdateDialog screen, String text) {
        click(screen.getWindow().getDecorView(), text);
    }

    /** Clicks the one clickable view whose text or content description holds this text. */
    private static void click(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Android matches the text as a case-insensitive substring, so non-clickable matches are
        // dropped and exactly one must remain; performClick is true only when a click listener
        // ran.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.removeIf(view -> !view.isClickable());
        assertEquals(text, 1, found.size());
        assertTrue(text, found.get(0).performClick());
    }
}
