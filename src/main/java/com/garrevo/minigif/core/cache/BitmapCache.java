package com.garrevo.minigif.core.cache;

import app.core.AppController;
import app.support.BitmapMemoryCache;

/**
 * The app's memory cache of bitmaps, sized for this device.
 */
public final class BitmapCache {

    public static final BitmapMemoryCache cache = new BitmapMemoryCache(
            BitmapMemoryCache.computeMemoryCacheSize(AppController.instance.getAppContext()));

    private BitmapCache() {
    }
}
