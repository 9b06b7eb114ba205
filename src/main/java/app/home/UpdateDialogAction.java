/*
 * A dialog action whose kind picks one task: refresh the dialog, dismiss it, force an update
 * check, start or cancel an APK download, or save the feed URL. Kind 3 cancels a pending download
 * by removing it from DownloadManager, clearing the stored id and manifest and stopping the poll
 * task. Otherwise, when no check is running and the manifest is compatible, it enqueues the APK to
 * a fixed file and starts polling. Status changes are written to statusText and then announced
 * through notifyListeners.
 */
package app.home;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;

public final class UpdateDialogAction implements Runnable {
    public final int kind;
    public final UpdateDialog dialog;

    public UpdateDialogAction(UpdateDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                dialog.refreshState();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                UpdateManager manager = (UpdateManager) dialog.updater;
                manager.checkForUpdates(true);
                return;
            case 3:
                UpdateManager updater = (UpdateManager) dialog.updater;
                boolean pending = updater.hasPendingDownload();
                UpdateTimerTask pollTask = updater.downloadPollTask;
                Handler handler = updater.mainHandler;
                SharedPreferences prefs = updater.prefs;
                Context context = updater.context;
                if (pending) {
                    long downloadId = updater.pendingDownloadId();
                    // A negative id leaves everything untouched, including the poll task and
                    // status.
                    if (downloadId >= 0) {
                        try {
                            // A failed removal is ignored so that the stored id and manifest are
                            // still cleared below.
                            context.getSystemService(DownloadManager.class).remove(downloadId);
                        } catch (RuntimeException ignored) {
                        }
                        prefs.edit().remove("download_id").remove("download_manifest").apply();
                        handler.removeCallbacks(pollTask);
                        updater.statusText = "Đã huỷ tải · Có thể tải lại sau";
                        updater.notifyListeners();
                    }
                } else if (!updater.checking && !updater.hasPendingDownload()) {
                    UpdateInfo release = updater.manifest;
                    if (release != null) {
                        if (release.isCompatible()) {
                            release = updater.manifest;
                            try {
                                // getExternalFilesDir returns null when shared storage is
                                // unavailable. Each failure is turned into IOException so one
                                // catch sets the failure status.
                                File dir = context.getExternalFilesDir("updates");
                                if (dir == null) {
                                    throw new IOException();
                                }
                                if (dir.exists() || dir.mkdirs()) {
                                    File apk = new File(dir, "pending.apk");
                                    // Any earlier pending.apk is deleted first so the download
                                    // writes a fresh file at the same path. If the delete fails,
                                    // nothing is enqueued.
                                    if (!apk.exists() || apk.delete()) {
                                        DownloadManager downloadManager = context.getSystemService(DownloadManager.class);
                                        // The download is refused over roaming, and its
                                        // notification stays visible after completion.
                                        long enqueued = downloadManager.enqueue(new DownloadManager.Request(Uri.parse(release.apkUrl)).setTitle("Lux Home " + release.versionName).setDescription("Tải bản cập nhật Lux Home").setMimeType("application/vnd.android.package-archive").setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED).setAllowedOverRoaming(false).setDestinationUri(Uri.fromFile(apk)));
                                        // The id and the manifest JSON are saved together and
                                        // "ready" is cleared. The poll task first runs 1.5 s
                                        // later.
                                        prefs.edit().putLong("download_id", enqueued).putString("download_manifest", release.rawJson).remove("ready").apply();
                                        updater.statusText = "Đang tải APK trong nền…";
                                        updater.notifyListeners();
                                        handler.postDelayed(pollTask, 1500L);
                                    } else {
                                        throw new IOException();
                                    }
                                } else {
                                    throw new IOException();
                                }
                            } catch (IOException | RuntimeException e) {
                                updater.statusText = "Không bắt đầu được tải APK";
                                updater.notifyListeners();
                            }
                        }
                    }
                }
                return;
            default:
                // saveFeedUrl rejects a value by throwing IllegalArgumentException. Its message
                // becomes the field's error, and the typed text stays in place.
                EditText feedField = (EditText) dialog.feedUrl;
                try {
                    ((UpdateManager) dialog.updater).saveFeedUrl(feedField.getText().toString());
                } catch (IllegalArgumentException e) {
                    feedField.setError(e.getMessage());
                }
                return;
        }
    }
}
