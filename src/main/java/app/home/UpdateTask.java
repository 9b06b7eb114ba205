/*
 * Kind 0 checks a DownloadManager download and posts a DownloadFinisher with a status text to the
 * main handler. On success it copies pending.apk to a temp file, capped at the manifest size,
 * verifies it, and renames it to the verified APK path. Otherwise it reports progress, failure or
 * rejection. Any other kind retries an embedded slot view, and downloadId then carries the view's
 * generation.
 */
package app.home;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import io.fennevia.luxhome.UpdateFileProvider;
import io.fennevia.luxhome.embed.EmbedConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class UpdateTask implements Runnable {
    public final int kind;
    /**
     * For kind 0 this is the DownloadManager id; for other kinds it is compared with
     * view.generation.
     */
    public final long downloadId;
    public final Object payload;

    public UpdateTask(Object payload, long downloadId, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.downloadId = downloadId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                UpdateManager manager = (UpdateManager) this.payload;
                Context context = manager.context;
                UpdateInfo manifest = null;
                String status;
                boolean done;
                // Becomes true only after the verified file has been renamed into place.
                boolean verified = false;
                try (Cursor cursor = context.getSystemService(DownloadManager.class)
                        .query(new DownloadManager.Query().setFilterById(downloadId))) {
                    // A missing row means the download was removed, and it is reported as
                    // finished.
                    if (cursor == null || !cursor.moveToFirst()) {
                        status = "Lượt tải không còn tồn tại · hãy tải lại";
                        done = true;
                    } else {
                        int downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                            manifest = new UpdateInfo(manager.prefs.getString("download_manifest", ""));
                            File pending = new File(context.getExternalFilesDir("updates"), "pending.apk");
                            File target = UpdateFileProvider.getVerifiedApkFile(context);
                            // The temp file sits in the target's directory, so publishing is a
                            // rename within that directory.
                            File temp = new File(target.getParentFile(), "verified.tmp");
                            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                                throw new IOException();
                            }
                            // Copy with a hard cap at the manifest size, then verify before publishing.
                            try (InputStream in = new FileInputStream(pending);
                                 OutputStream out = new FileOutputStream(temp)) {
                                byte[] buffer = new byte[32768];
                                long copied = 0L;
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    copied += read;
                                    // Checked before writing, so bytes past the cap never reach
                                    // the file; with sizeBytes 100000, the fourth 32768-byte read
                                    // brings copied to 131072 and the copy aborts.
                                    if (copied > manifest.sizeBytes) {
                                        throw new IOException();
                                    }
                                    out.write(buffer, 0, read);
                                }
                            }
                            AppUtils.verifyApk(context, temp, manifest);
                            if (!temp.renameTo(target)) {
                                throw new IOException();
                            }
                            status = "Đã xác minh APK · Sẵn sàng cài đặt";
                            done = true;
                            verified = true;
                        } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                            status = "Tải APK thất bại · hãy thử lại";
                            done = true;
                        } else {
                            // Still pending or running: only progress is reported, and done stays
                            // false so the caller can poll again.
                            long soFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
                            long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
                            UpdateInfo expected = manager.manifest;
                            // Uses the in-memory manifest to stop early; when it is null, this
                            // check is skipped.
                            if (expected != null && soFar > expected.sizeBytes) {
                                throw new IOException("Download exceeds manifest");
                            }
                            // For example, soFar 5000000 and totalSize 20000000 give 25%; min caps
                            // the figure at 100, and an unknown total of 0 or less shows the byte
                            // count instead.
                            status = downloadStatus == DownloadManager.STATUS_PAUSED
                                    ? "Đang chờ mạng để tải tiếp…"
                                    : "Đang tải APK · " + (totalSize > 0L
                                    ? Math.min(100L, soFar * 100L / totalSize) + "%"
                                    : DeviceStatus.formatBytes(soFar));
                            done = false;
                        }
                    }
                } catch (Exception e) {
                    status = "APK không hợp lệ hoặc khác chữ ký · Đã từ chối";
                    done = true;
                }
                // manifest is still null unless the download reported success.
                manager.mainHandler.post(new DownloadFinisher(manager, downloadId, status, done, verified, manifest));
                return;
            }
            default: {
                EmbedSlotView view = (EmbedSlotView) this.payload;
                // A changed generation or a detached view makes this retry stale, and it is
                // ignored.
                if (this.downloadId == view.generation && view.attached) {
                    view.displayId = -1;
                    view.placeholder.setContentDescription("Thử mở lại " + view.componentLabel);
                    view.placeholder.setVisibility(View.VISIBLE);
                    // A negative delay means the retry budget gives no further attempt; a retry is
                    // also skipped while EmbedConnection is not connected.
                    int nextDelay = view.retryBudget.nextDelay();
                    if (nextDelay >= 0 && view.attached && EmbedConnection.connected()) {
                        view.postDelayed(view.retryRunnable, nextDelay);
                    }
                }
                return;
            }
        }
    }
}
