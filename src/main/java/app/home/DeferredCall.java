/*
 * Runs one of three deferred jobs chosen by mode, with its inputs held in four loosely typed
 * fields that each branch casts to its own types. Mode 0 hands shortcut results to the activity's
 * desktop layout. Mode 1 loads an image from a disk cache or over HTTP and posts the decoded
 * bitmap back to the main handler. Any other mode passes a text line to an HVAC listener. The
 * general constructor's arguments must match what the chosen branch casts, or run throws
 * ClassCastException.
 */
package app.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AtomicFile;

import io.fennevia.luxhome.HomeActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;

public final class DeferredCall implements Runnable {

    public final int mode;
    public final Object target;
    public final Object data;
    public final int value;
    public final Object extra;

    /**
     * This constructor always sets mode 2, so run takes the default branch. The session goes into
     * value and the listener into data.
     */
    public DeferredCall(HvacUsbManager manager, int session, LaunchConsumer listener, String line) {
        mode = 2;
        target = manager;
        value = session;
        data = listener;
        extra = line;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: { /* deliver results only if the activity still shows this layout and generation */
                HomeActivity activity = (HomeActivity) target;
                DesktopMiniLayout layout = (DesktopMiniLayout) data;
                int generation = value;
                ArrayList<ShortcutItem> results = (ArrayList<ShortcutItem>) extra;
                // Results are dropped if the activity is destroyed, its desktop layout was
                // replaced, or a newer load generation has started.
                if (!activity.isDestroyed() && layout == activity.desktopView && generation == activity.desktopLoadGeneration) {
                    layout.setItems(results);
                }
                break;
            }
            case 1: { /* disk cache, else http; decode downscaled toward maxPx */
                CatalogLoader loader = (CatalogLoader) target;
                String url = (String) data;
                int maxPx = value;
                Consumer<Bitmap> callback = (Consumer<Bitmap>) extra;
        // A stopped loader exits without posting anything, so the callback is never called.
        if (loader.stopped) {
            break;
        }
        Bitmap bitmap = null;
        try {
            // The parse result is unused; if the call throws, control jumps to the catch and the
            // callback receives null.
            AppCatalog.parseAssetUrl(url);
            loader.cacheDir.mkdirs();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(url.getBytes(StandardCharsets.UTF_8));
            // The file name is the hex SHA-256 of the UTF-8 URL, so each URL maps to one fixed
            // cache file.
            File file = new File(loader.cacheDir, AppUtils.bytesToHex(hash) + ".img");
            byte[] raw;
            if (file.isFile()) {
                raw = CatalogLoader.readLimited(new FileInputStream(file), 192 * 1024);
            } else {
                HttpURLConnection connection =
                        (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(7000);
                connection.setReadTimeout(7000);
                // Redirects are not followed, so a 3xx response fails the status check below and
                // yields a null bitmap.
                connection.setInstanceFollowRedirects(false);
                try {
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException();
                    raw = CatalogLoader.readLimited(connection.getInputStream(), 192 * 1024);
                } finally {
                    connection.disconnect();
                }
                AtomicFile atomicFile = new AtomicFile(file);
                FileOutputStream out = null;
                try {
                    out = atomicFile.startWrite();
                    out.write(raw);
                    atomicFile.finishWrite(out);
                } catch (IOException ignored) {
                    // A failed cache write is discarded with failWrite, but the downloaded bytes
                    // are still decoded.
                    if (out != null) atomicFile.failWrite(out);
                }
                File[] cached = loader.cacheDir.listFiles(new ImgFileFilter());
                // Pruning runs only after a download. Beyond 48 cached .img files, the ones that
                // sort first by LastModifiedFunction are deleted, so 50 files lose two.
                if (cached != null && cached.length > 48) {
                    Arrays.sort(cached, Comparator.comparingLong(new LastModifiedFunction()));
                    for (int i = 0; i < cached.length - 48; i++) {
                        cached[i].delete();
                    }
                }
            }
            /* read bounds first, then decode with a power-of-two sample size */
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
            // Images with no readable bounds, or wider or taller than 1024 px, are rejected before
            // the full decode.
            if (options.outWidth < 1 || options.outHeight < 1
                    || options.outWidth > 1024 || options.outHeight > 1024) {
                throw new IOException();
            }
            options.inJustDecodeBounds = false;
            int sample = 1;
            // The sample doubles until both sides fit within 2 × maxPx. A 1024 px side with maxPx
            // 96 goes 1024, 512, 256, 128, giving sample 8.
            while (options.outWidth / sample > maxPx * 2
                    || options.outHeight / sample > maxPx * 2) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeByteArray(raw, 0, raw.length, options);
        } catch (Exception ignored) {
        }
        // Except when the loader is stopped, the callback is always posted, with null after any
        // failure.
        loader.mainHandler.post(
                new ThreeArgTask(loader, callback, bitmap, 5));
                break;
            }
            default: { /* deliver only if the session and listener are still current */
                HvacUsbManager manager = (HvacUsbManager) target;
                int session = value;
                Consumer<String> listener = (Consumer<String>) data;
                String line = (String) extra;
                // The listener is compared by identity, so a replaced listener or a new session
                // drops the line.
                if (session == manager.session && manager.listener == listener) {
                    listener.accept(line);
                }
                break;
            }
        }
    }

    /**
     * Arguments arrive in the order target, data, value, extra, then mode.
     */
    public DeferredCall(Object target, Object data, int value, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
        this.value = value;
        this.extra = extra;
    }
}
