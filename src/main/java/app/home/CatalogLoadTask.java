/*
 * Loads the app catalog in stages and reports each stage by posting a CallbackRunnable to the
 * loader's main handler. A copy from the cache file, or else from the bundled asset, is posted
 * first with code 0. If the cache is fresh and no refresh is forced, code 1 follows; otherwise the
 * catalog is fetched, and code 2 carries the download or code 3 the earlier copy. Downloads are
 * saved through AtomicFile, so a failed write leaves the previous cache file in place.
 */
package app.home;

import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class CatalogLoadTask implements Runnable {

    public final CatalogLoader loader;
    public final CategoryGridBinder listener;
    public final boolean forceRefresh;

    public CatalogLoadTask(CatalogLoader loader, CategoryGridBinder listener, boolean forceRefresh) {
        this.loader = loader;
        this.listener = listener;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        // The stopped flag is checked once, before any reading starts.
        if (loader.stopped) {
            // no-op
        } else {
            File cacheFile = new File(loader.cacheDir, "catalog.json");
            AppCatalog cached = null;
            try {
                // Any exception while opening, reading or parsing the cache leaves cached null,
                // which switches to the bundled asset.
                byte[] bytes = CatalogLoader.readLimited(new AtomicFile(cacheFile).openRead(), 65536);
                String json = new String(bytes, StandardCharsets.UTF_8);
                cached = new AppCatalog(json);
            } catch (Exception e) {
            }
            // Records whether the copy came from the cache, since only a cache copy may be treated
            // as fresh.
            boolean cacheRead = cached != null;
            if (cached == null) {
                try {
                    byte[] bytes = CatalogLoader.readLimited(loader.context.getAssets().open("catalog-fallback.json"), 65536);
                    String json = new String(bytes, StandardCharsets.UTF_8);
                    cached = new AppCatalog(json);
                } catch (Exception e) {
                }
            }
            if (cached != null) {
                loader.mainHandler.post(new CallbackRunnable(loader, listener, cached, 0));
            }
            // The cached catalog counts as fresh for six hours, and only if it could be read
            boolean fresh = cacheRead && cacheFile.isFile() && System.currentTimeMillis() >= cacheFile.lastModified() && System.currentTimeMillis() - cacheFile.lastModified() < 21600000L;
            // Example: a file modified 5 hours ago is 18,000,000 ms old, below 21,600,000, so no
            // fetch happens unless forceRefresh is set. A modification time in the future fails
            // the first comparison and forces a fetch.
            if (!forceRefresh && fresh) {
                loader.mainHandler.post(new CallbackRunnable(loader, listener, cached, 1));
            } else {
                try {
                    String json = UpdateManager.fetchJson("https://updates.example/api/catalog.json");
                    AppCatalog catalog = new AppCatalog(json);
                    // The cache directory is created before writing, in case it does not exist.
                    loader.cacheDir.mkdirs();
                    AtomicFile stored = new AtomicFile(cacheFile);
                    FileOutputStream stream = null;
                    try {
                        stream = stored.startWrite();
                        stream.write(json.getBytes(StandardCharsets.UTF_8));
                        stored.finishWrite(stream);
                    } catch (IOException e) {
                        // failWrite discards the partial write; the downloaded catalog is still
                        // delivered even when saving it failed.
                        if (stream != null) stored.failWrite(stream);
                    }
                    loader.mainHandler.post(new CallbackRunnable(loader, listener, catalog, 2));
                } catch (Exception e) {
                    // A failed fetch or parse reports the earlier copy, which is null if neither
                    // the cache nor the asset could be read.
                    loader.mainHandler.post(new CallbackRunnable(loader, listener, cached, 3));
                }
            }
        }
    }
}
