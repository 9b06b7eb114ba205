package app.home;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;

import io.fennevia.luxhome.UpdateFileProvider;

import java.io.File;

/** Applies the outcome of an update download on the main thread. */
public final class DownloadFinisher implements Runnable {
    public final UpdateManager owner;
    public final long downloadId;
    public final String manifest;
    public final boolean success;
    public final boolean verified;
    public final UpdateInfo info;

    public DownloadFinisher(UpdateManager owner, long downloadId, String manifest, boolean success, boolean verified, UpdateInfo info) {
        this.owner = owner;
        this.downloadId = downloadId;
        this.manifest = manifest;
        this.success = success;
        this.verified = verified;
        this.info = info;
    }

    @Override
    public void run() {
        UpdateManager update = owner;
        Context context = update.context;
        // Cleared before the id check, so even a result for a superseded download clears it.
        update.installing = false;
        // A result for a download that is no longer current is ignored, and listeners are not
        // notified.
        if (update.pendingDownloadId() != downloadId) {
            return;
        }
        update.statusText = manifest;
        if (success) {
            DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
            if (downloadManager != null) {
                try {
                    downloadManager.remove(downloadId);
                } catch (RuntimeException ignored) {
                }
            }
            SharedPreferences.Editor editor = update.prefs.edit()
                    .remove("download_id")
                    .remove("download_manifest");
            // ready holds the version code only when verified, otherwise -1.
            editor.putLong("ready", verified ? info.versionCode : -1L)
                    .apply();
            if (verified) {
                update.manifest = info;
            } else {
                // An unverified download removes verified.tmp beside the verified APK path.
                File bundle = UpdateFileProvider.getVerifiedApkFile(context);
                new File(bundle.getParentFile(), "verified.tmp").delete();
            }
        } else {
            // Until the download is done the stored keys are kept and secondaryCallback runs again after 5 s.
            update.mainHandler.postDelayed(update.secondaryCallback, 5000L);
        }
        update.notifyListeners();
    }
}
