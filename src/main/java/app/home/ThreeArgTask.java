/*
 * Carries a kind and three untyped arguments so one Runnable class can serve seven jobs. Kind 0
 * re-verifies a downloaded update file, 1 applies a climate action, 2 writes text to a document, 3
 * shows a restore preview, 4 writes a file and renames it into place, 5 delivers a loaded bitmap,
 * and any other kind loads a widget preview. Most jobs report back by posting another task
 * (TwoArgTask, UpdateTimerTask, ActivityActionTask, AppLoadTask) to the handler or UI thread of
 * the object they were given, instead of changing shared state directly. Kinds 1 and 3 act
 * directly on the thread that runs them.
 */
package app.home;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import io.fennevia.luxhome.HomeActivity;
import io.fennevia.luxhome.UpdateFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

public final class ThreeArgTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * kind is the last constructor argument. Any value outside 0–5 selects the widget preview job.
     */
    public ThreeArgTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // The kind selects which job runs. The three fields hold that job's arguments in a fixed
        // order and are cast back to the types that job expects.
        switch (kind) {
            case 0 -> {
                UpdateManager manager = (UpdateManager) first;
                UpdateInfo info = (UpdateInfo) second;
                Activity activity = (Activity) third;
                // The handler is read before the try block, so both the success task and the
                // failure task go to the same handler.
                Handler handler = manager.mainHandler;
                try {
                    Context context = manager.context;
                    // Any exception from checking the downloaded file, not only a verification
                    // failure, posts the failure task instead of the success task.
                    AppUtils.verifyApk(context, UpdateFileProvider.getVerifiedApkFile(context), info);
                    // On the handler, TwoArgTask job 2 marks the APK verified and may open the
                    // installer. The failure branch posts UpdateTimerTask 0 instead.
                    handler.post(new TwoArgTask(manager, activity, 2));
                } catch (Exception e) {
                    handler.post(new UpdateTimerTask(manager, 0));
                }
            }
            case 1 -> {
                ClimateZonePanel panel = (ClimateZonePanel) first;
                HvacControl control = (HvacControl) second;
                UnaryOperator action = (UnaryOperator) third;
                // Runs on whatever thread executes this task. applyAction receives the panel's
                // owner, not the panel itself.
                ClimateStrip.applyAction(panel.owner, control, action);
            }
            case 2 -> {
                HomeActivity activity = (HomeActivity) first;
                Uri uri = (Uri) second;
                String content = (String) third;
                // Mode "wt" truncates the file first, so shorter content leaves none of the old
                // bytes at the end. A null stream is treated as an I/O failure.
                try (OutputStream out = activity.getContentResolver().openOutputStream(uri, "wt")) {
                    if (out == null) throw new IOException();
                    out.write(content.getBytes(StandardCharsets.UTF_8));
                    // Success reports through ActivityActionTask 10 and failure through 11, both
                    // on the UI thread. A null content string ends in the RuntimeException branch.
                    activity.runOnUiThread(new ActivityActionTask(activity, 10));
                } catch (IOException | RuntimeException e) {
                    activity.runOnUiThread(new ActivityActionTask(activity, 11));
                }
            }
            case 3 -> {
                HomeActivity activity = (HomeActivity) first;
                // The restore import in TwoArgTask passes its preview message text in this slot.
                // ChoiceDialog receives it right after the title.
                String fileName = (String) second;
                SettingsBundle bundle = (SettingsBundle) third;
                // A finishing or destroyed activity must not show a dialog, so the job drops out
                // quietly.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                String[] options = {"Hủy", "Khôi phục"};
                // The callbacks pair with the options by index: the first option runs the first
                // callback, the second runs the second.
                Runnable[] callbacks = {new NoOpAction(1), new TwoArgTask(activity, bundle, 7)};
                activity.showDialog(new ChoiceDialog(activity, "Xem trước khôi phục", fileName, options, callbacks));
            }
            case 4 -> {
                // Writes the bytes to the source file, then moves it onto the target.
                File source = (File) first;
                byte[] bytes = (byte[]) second;
                File target = (File) third;
                // FileOutputStream creates or truncates source. A failed write returns early and
                // leaves target untouched.
                try (FileOutputStream stream = new FileOutputStream(source)) {
                    stream.write(bytes);
                } catch (IOException e) {
                    return;
                }
                // This is reached only after a full write with no error, so the target is never
                // replaced by a partial file.
                source.renameTo(target);
            }
            case 5 -> {
                CatalogLoader loader = (CatalogLoader) first;
                // These casts are unchecked. A callback of the wrong type fails only when accept
                // runs.
                Consumer<Bitmap> callback = (Consumer<Bitmap>) second;
                Bitmap bitmap = (Bitmap) third;
                // A bitmap that arrives after the loader has stopped is dropped, not delivered.
                if (!loader.stopped) callback.accept(bitmap);
            }
            default -> {
                WidgetPickerDialog dialog = (WidgetPickerDialog) first;
                WidgetEntry entry = (WidgetEntry) second;
                WidgetCardView card = (WidgetCardView) third;
                // Skips all loading once the dialog is dismissed.
                if (dialog.dismissed) return;
                AppWidgetProviderInfo info = entry.info;
                // The dialog's activity is the context for both image loads and supplies the
                // screen density used to pick the image size.
                Context context = dialog.activity;
                Bitmap previewBitmap = null;
                BitmapDrawable iconDrawable = null;
                try {
                    try {
                        Drawable previewDrawable = info.loadPreviewImage(context, context.getResources().getDisplayMetrics().densityDpi);
                        if (previewDrawable != null) {
                            int previewWidth = previewDrawable.getIntrinsicWidth();
                            int previewHeight = previewDrawable.getIntrinsicHeight();
                            if (previewWidth > 0 && previewHeight > 0) {
                                // Scale down to fit 640x320, never up.
                                float fitScale = Math.min(640.0F / previewWidth, 320.0F / previewHeight);
                                float scale = Math.min(1.0F, fitScale);
                                // Math.max keeps each side at least 1 pixel. For example, 2000x1
                                // scales by 0.32, and round(0.32) = 0 becomes 1.
                                int outWidth = Math.max(1, Math.round(previewWidth * scale));
                                int outHeight = Math.max(1, Math.round(previewHeight * scale));
                                previewBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                                previewDrawable.setBounds(0, 0, outWidth, outHeight);
                                previewDrawable.draw(new Canvas(previewBitmap));
                            }
                        }
                    } catch (RuntimeException e) {
                    }
                    // Falls back to the provider icon when there is no usable preview, also when
                    // loading it failed.
                    if (previewBitmap == null) {
                        Drawable icon = info.loadIcon(context, context.getResources().getDisplayMetrics().densityDpi);
                        iconDrawable = AppUtils.drawableToBitmapDrawable(context.getResources(), icon);
                    }
                } catch (RuntimeException e) {
                }
                BitmapEntry loaded = new BitmapEntry(previewBitmap, iconDrawable);
                // Loading runs on the thread that executes this task. AppLoadTask job 1 hands the
                // result to the card through the dialog's main handler.
                dialog.mainHandler.post(new AppLoadTask(dialog, entry, loaded, card, 1));
            }
        }
    }
}
