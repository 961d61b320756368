/*
 * Every check compares the running device's SDK_INT with an Android version code through
 * isSdkAtLeast.
 */
package app.util;

import android.os.Build;

/**
 * Checks of the device's Android version.
 */
public final class SdkLevel {

    private SdkLevel() {
    }

    public static boolean isSdkAtLeast(int level) {
        // True for the given level and any newer one, e.g. a device at 33 passes a check for 30.
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isKitKatOrNewer() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isAndroid10OrNewer() {
        return isSdkAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAndroid11OrNewer() {
        return isSdkAtLeast(Build.VERSION_CODES.R);
    }

    public static boolean isAndroid13OrNewer() {
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }
}
