/*
 * Keeps app-update state in the "lux_updates" preferences and a single shared instance. Checks and
 * download tracking are queued on one worker thread, and the checking and polling flags keep a
 * second job from being queued. Each state change updates statusText and then runs every
 * registered listener. fetchJson downloads the manifest over HTTPS, follows redirects itself and
 * rejects bodies over 64 KiB.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import io.fennevia.luxhome.UpdateFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class UpdateManager {
    public static UpdateManager instance;

    public final Context context;
    public final SharedPreferences prefs;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread runs the queued tasks one at a time, so a check and a download poll never
     * overlap.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(0));
    public final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    public final UpdateTimerTask periodicCheckTask = new UpdateTimerTask(this, 1);
    public final UpdateTimerTask downloadPollTask = new UpdateTimerTask(this, 2);
    public boolean checking;
    public boolean polling;
    public UpdateInfo manifest;
    public String statusText = "Chưa kiểm tra";

    /**
     * If the saved manifest cannot be parsed, the error is swallowed, manifest stays null and the
     * status stays at its initial text.
     */
    public UpdateManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("lux_updates", Context.MODE_PRIVATE);
        try {
            String saved = prefs.getString("manifest", "");
            if (!saved.isEmpty()) manifest = new UpdateInfo(saved);
        } catch (Exception ignored) {}
        if (manifest != null && manifest.isCompatible()) statusText = "Có phiên bản " + manifest.versionName;
    }

    /**
     * Holds the application context rather than the activity, so the shared instance does not keep
     * a finished screen alive.
     */
    public static synchronized UpdateManager getInstance(Activity activity) {
        if (instance == null) instance = new UpdateManager(activity.getApplicationContext());
        return instance;
    }

    public void notifyListeners() {
        for (Runnable listener : listeners) listener.run();
    }

    /**
     * Does nothing while a check is running or a download id is stored. The default feed is used
     * only when no "feed" value was ever saved.
     */
    public void checkForUpdates(boolean manual) {
        if (checking || hasPendingDownload()) return;
        String feed = prefs.getString("feed", "https://feed.example/updates/stable.json");
        if (feed.isEmpty()) {
            statusText = "Chưa cấu hình máy chủ cập nhật";
            notifyListeners();
            return;
        }
        long now = System.currentTimeMillis();
        long last = prefs.getLong("last_check", 0L);
        // Skip automatic checks made less than six hours after the last one
        if (!manual && now >= last && now - last < 21600000L) return;
        checking = true;
        statusText = "Đang kiểm tra phiên bản…";
        notifyListeners();
        worker.execute(new TwoArgTask(this, feed, 0));
    }

    /**
     * A stored id of -1, or no id at all, means no download is pending; any id of 0 or more counts
     * as pending.
     */
    public boolean hasPendingDownload() { return prefs.getLong("download_id", -1L) >= 0L; }
    public long pendingDownloadId() { return prefs.getLong("download_id", -1L); }

    /**
     * An empty URL is stored as is, and later checks then report that no server is configured.
     * Clearing last_check lets the next automatic check run at once.
     */
    public void saveFeedUrl(String feedUrl) {
        if (checking || hasPendingDownload())
            throw new IllegalArgumentException("Hãy chờ tác vụ cập nhật hoàn tất");
        String normalized = feedUrl.trim();
        if (!normalized.isEmpty()) normalized = AppUtils.validateHttpsUrl(normalized);
        prefs.edit()
                .putString("feed", normalized)
                .remove("last_check")
                .remove("manifest")
                .remove("ready")
                .remove("notified")
                .apply();
        manifest = null;
        statusText = "Đã lưu máy chủ cập nhật";
        notifyListeners();
    }

    /**
     * "ready" holds the version code of the build already downloaded, so it must match the current
     * manifest and the verified APK file must exist.
     */
    public boolean isReadyToInstall() {
        return manifest != null
                && manifest.isCompatible()
                && prefs.getLong("ready", -1L) == manifest.versionCode
                && UpdateFileProvider.getVerifiedApkFile(context).isFile();
    }

    public void trackDownload() {
        if (polling || pendingDownloadId() < 0L) return;
        polling = true;
        worker.execute(new UpdateTask(this, pendingDownloadId(), 0));
    }

    /**
     * Redirects are followed by hand so that each hop's URL passes the HTTPS check. A relative
     * Location is resolved against the current URL, and a sixth hop fails.
     */
    public static String fetchJson(String url) throws IOException {
        url = AppUtils.validateHttpsUrl(url);
        for (int i = 0; i < 5; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(10_000);
            conn.setInstanceFollowRedirects(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            try {
                int code = conn.getResponseCode();
                if (code >= 300 && code < 400) {
                    String location = conn.getHeaderField("Location");
                    if (location == null) throw new IOException("No redirect");
                    url = AppUtils.validateHttpsUrl(new URL(new URL(url), location).toString());
                    continue;
                }
                // A missing Content-Length reads as -1 and passes this check, so the read loop
                // below also enforces the 65536-byte limit.
                if (code != 200 || conn.getContentLengthLong() > 64 * 1024)
                    throw new IOException("Manifest response");
                try (InputStream stream = conn.getInputStream();
                     ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = stream.read(buffer)) != -1) {
                        // After sixteen full 4096-byte reads the buffer holds 65536 bytes, so any
                        // further data throws.
                        if (output.size() + count > 64 * 1024)
                            throw new IOException("Manifest too large");
                        output.write(buffer, 0, count);
                    }
                    return output.toString(StandardCharsets.UTF_8.name());
                }
            } finally {
                // Runs on every path out of the try block, including the redirect continue, so
                // each connection is released before the next request.
                conn.disconnect();
            }
        }
        throw new IOException("Too many redirects");
    }
}
