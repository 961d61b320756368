package app.core;

import android.content.Context;

/** Reads the preferences as a new start of the app would. */
public final class AppPrefsReader {

    private AppPrefsReader() {
    }

    public static boolean savedGift(Context context) {
        return new AppPrefs(context).isGift();
    }
}
