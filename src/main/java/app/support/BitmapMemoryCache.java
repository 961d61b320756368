/*
 * LRU memory cache whose entries are weighed in bitmap bytes. A helper sizes the cache as a
 * quarter of the app's memory class, capped at 64 MB.
 */
package app.support;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

public class BitmapMemoryCache extends android.util.LruCache {
    /**
     * Формула вычисления размера кэша<br>
     * cache = 1024*1024*size/4; size - размер приложения, cache - размер кэша в байтах
     * */
    public static int computeMemoryCacheSize(Context context){
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int size = activityManager.getMemoryClass();

        // Example: a memory class of 256 is capped to 64, giving 16,777,216 bytes; a class of 32
        // gives 8,388,608 bytes.
        if (size > 64) size = 64;
        return (1024*1024*size)/4;
    }

    public BitmapMemoryCache(int maxSize) {
        super(maxSize);
    }

    protected int getBitmapSize(String key, Bitmap b) {
        // Row bytes times height gives the pixel buffer size, so maxSize must be in bytes.
        return b.getRowBytes() * b.getHeight();
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return getBitmapSize((String) key, (Bitmap) value);
    }
}
