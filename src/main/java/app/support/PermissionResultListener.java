/*
 * Receives permission-request results forwarded by the activity's dispatcher.
 */
package app.support;

import android.app.Activity;

public interface PermissionResultListener extends LifecycleCallback {
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] strings, int[] results);
}
