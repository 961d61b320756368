// Stand-in for the Google Mobile Ads SDK, which is not served here (README: stubs/).
// Initialising completes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized = false;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
