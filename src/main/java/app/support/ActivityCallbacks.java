/*
 * Declares the seven activity lifecycle events that ActivityLifecycleDispatcher forwards. Each
 * receives the activity the event happened on.
 */
package app.support;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityCallbacks extends LifecycleCallback {
    void onCreate(Activity activity, Bundle bundle);
    void onDestroy(Activity activity);
    void onPause(Activity activity);
    void onRestart(Activity activity);
    void onResume(Activity activity);
    void onStart(Activity activity);
    void onStop(Activity activity);
}
