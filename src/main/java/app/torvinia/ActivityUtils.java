package app.torvinia;

import android.app.Activity;

/**
 * Activity helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Sets the result the activity ends with: the user confirmed. */
    public static void finishWithResult(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }

    /** True when the activity is gone or going: nothing should be shown in it. */
    public static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
