/*
 * Applies, on the main thread, the result of one poll of an update download. Results for any
 * download other than the owner's pending one are dropped. A finished download is removed from
 * DownloadManager, its stored keys are cleared and the verified version code, or -1, is stored
 * under "ready". An unfinished one leaves the stored state alone and schedules another poll. In
 * every case except the stale one, the owner's listeners are notified.
 */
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
    public final String status;
    public final boolean done;
    public final boolean verified;
    public final UpdateInfo manifest;

    public DownloadFinisher(UpdateManager owner, long downloadId, String status, boolean done, boolean verified, UpdateInfo manifest) {
        this.owner = owner;
        this.downloadId = downloadId;
        this.status = status;
        this.done = done;
        this.verified = verified;
        this.manifest = manifest;
    }

    @Override
    public void run() {
        Context context = owner.context;
        // polling is cleared before the stale check, so even a result for another download ends
        // the current poll.
        owner.polling = false;
        // The id is compared with the one the owner still has pending, so a result from a
        // cancelled or replaced download changes neither status nor storage.
        if (owner.pendingDownloadId() != downloadId) {
            return;
        }
        owner.statusText = status;
        if (done) {
            DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
            if (downloadManager != null) {
                try {
                    // A RuntimeException from the remove is ignored so that the stored keys below
                    // are still cleared.
                    downloadManager.remove(downloadId);
                } catch (RuntimeException ignored) {
                }
            }
            SharedPreferences.Editor editor = owner.prefs.edit()
                    .remove("download_id")
                    .remove("download_manifest");
            // A verified download stores the manifest's version code under "ready"; a failed check
            // stores -1.
            editor.putLong("ready", verified ? manifest.versionCode : -1L)
                    .apply();
            if (verified) {
                owner.manifest = manifest;
            } else {
                // After a failed check the "verified.tmp" file in the verified APK's folder is
                // deleted; the return value of delete() is not checked.
                File verifiedApk = UpdateFileProvider.getVerifiedApkFile(context);
                new File(verifiedApk.getParentFile(), "verified.tmp").delete();
            }
        } else {
            // Until the download is done the stored keys are kept and downloadPollTask runs again after 5 s.
            owner.mainHandler.postDelayed(owner.downloadPollTask, 5000L);
        }
        owner.notifyListeners();
    }
}
