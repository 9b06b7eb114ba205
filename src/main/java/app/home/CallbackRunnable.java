/*
 * Hands a loaded AppCatalog to a CategoryGridBinder when run, and is meant to be posted as a
 * Runnable. The kind value decides whether the loader's loading flag is cleared first and whether
 * true or false goes as the second argument. In every branch, delivery is skipped while the
 * loader's stopped flag is set.
 */
package app.home;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final CatalogLoader loader;
    public final CategoryGridBinder callback;
    public final AppCatalog result;

    public CallbackRunnable(CatalogLoader loader, CategoryGridBinder callback, AppCatalog result, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        // Only kind 2 passes true. Kind 0 leaves loading untouched, and kind 1, kind 3 and any
        // other value clear it and pass false.
        switch (kind) {
            case 0 -> {
                if (!loader.stopped) callback.accept(result, false);
            }
            case 1 -> {
                loader.loading = false;
                if (!loader.stopped) callback.accept(result, false);
            }
            case 2 -> {
                loader.loading = false;
                if (!loader.stopped) callback.accept(result, true);
            }
            default -> {
                loader.loading = false;
                if (!loader.stopped) callback.accept(result, false);
            }
        }
    }
}
