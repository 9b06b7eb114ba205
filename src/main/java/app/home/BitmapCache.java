/*
 * LRU cache of bitmap entries, sized in bytes, where each entry costs its bitmap's allocation plus
 * a fixed 64 KiB, even without a bitmap.
 */
package app.home;

import android.util.LruCache;

public final class BitmapCache extends LruCache<String, BitmapEntry> {
    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    public final int sizeOf(String key, BitmapEntry entry) {
        return (entry.bitmap == null ? 0
                : entry.bitmap.getAllocationByteCount()) + 65536;
    }
}
