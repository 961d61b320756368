// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize INVALID = new AdSize(0, 0);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A banner as wide as given and at most maxHeight dp high. */
    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        if (width <= 0 || maxHeight <= 0) return INVALID;
        return new AdSize(width, Math.min(maxHeight, Math.max(50, width * 5 / 6)));
    }

    /** A banner as wide as given, anchored to the screen's edge. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        if (width <= 0) return INVALID;
        return new AdSize(width, width < 468 ? 50 : 90);
    }
}
