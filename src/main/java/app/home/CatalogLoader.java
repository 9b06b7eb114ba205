/*
 * Holds state for loading a catalog. That state is a shared two-thread executor, a main-looper
 * Handler for posting work back to the UI thread, a studio-catalog directory under the app cache,
 * and the stopped and loading flags that CallbackRunnable reads and clears. readLimited reads a
 * whole stream into memory and fails once the total would pass a byte limit.
 */
package app.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CatalogLoader {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2,
            new NamedThreadFactory(2));
    public final Context context; public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * stopped is volatile, so a write on one thread is seen by reads on another. loading is a
     * plain field.
     */
    public final File cacheDir; public volatile boolean stopped; public boolean loading;

    /**
     * Keeps the application context, not the activity passed in.
     */
    public CatalogLoader(Activity activity) { context = activity.getApplicationContext();
        cacheDir = new File(context.getCacheDir(), "studio-catalog"); }

    public static byte[] readLimited(InputStream input, int maxBytes) throws IOException {
        // Listing input in the try-with-resources header closes the stream on both success and
        // failure.
        try (input; ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096]; int read;
            while ((read = input.read(buffer)) != -1) {
                // The limit is checked before each write, so a stream of exactly maxBytes
                // succeeds. With maxBytes 5000, a first 4096-byte read passes, and a following
                // 1000-byte read fails because 5096 > 5000.
                if (output.size() + read > maxBytes) throw new IOException("Catalog size limit");
                output.write(buffer, 0, read);
            }
            return output.toByteArray();
        }
    }
}
