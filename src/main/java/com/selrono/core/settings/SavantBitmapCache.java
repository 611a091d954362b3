package com.selrono.core.settings;

import android.graphics.Bitmap;
import android.util.LruCache;

@Deprecated
/* In-memory LRU cache for bitmaps, shared as a single instance.
 * The cache is limited to 1/6 of the available VM memory,
 * calculated when the instance is first created.
 */
public class SavantBitmapCache {

    private static SavantBitmapCache instance;
    private LruCache<String, Bitmap> mMemoryCache;

    public static SavantBitmapCache getInstance() {
        if (instance == null) {
            instance = new SavantBitmapCache();
        }
        return instance;
    }

    private SavantBitmapCache() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor
        if (mMemoryCache == null) {
            // Kilobytes keep the limit within int range; for example a 256 MB heap gives 262144 KB
            // and a cache of 43690 KB.
            final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/6th of the available memory for this memory cache.
            final int cacheSize = memClass / 6;

            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                // Entries are weighed in kilobytes to match the limit, so a bitmap under 1024
                // bytes counts as zero.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    /**
     * Removes the bitmap cached under the given name; returns whether one was cached.
     */
    public boolean evictBitmap(final String imageName) {
        // Reads the cache through the shared instance, which is the only one getInstance creates.
        return instance.mMemoryCache.remove(imageName) != null;
    }

    public void clear() {
        mMemoryCache.evictAll();
    }

    @Override
    protected void finalize() throws Throwable {
        mMemoryCache.evictAll();
        super.finalize();
    }
}
