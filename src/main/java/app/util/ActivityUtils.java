package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Activity helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Shows the app's icon. */
    public static void bindLogo(Activity activity, ImageView view) {
        view.setImageDrawable(activity.getPackageManager().getApplicationIcon(activity.getApplicationInfo()));
    }

    /** Sets the result the activity ends with: the user confirmed. */
    public static void setResultOk(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }

    /** True when the activity is gone or going: nothing should be shown in it. */
    public static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
