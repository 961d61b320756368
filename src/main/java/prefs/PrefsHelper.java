/*
 * Hands out the app's private preferences file, looked up again from the stored context on every
 * call.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's preferences file.
 */
public class PrefsHelper {

    private static final String PREFS_NAME = "minigif_prefs";

    private final Context context;

    public PrefsHelper(Context context) {
        this.context = context;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
