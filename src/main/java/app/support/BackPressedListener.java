/*
 * Receives back presses; returning true stops further delivery.
 */
package app.support;

import android.app.Activity;

public interface BackPressedListener extends LifecycleCallback {
    boolean onBackPressed(Activity activity);
}
