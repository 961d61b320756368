/*
 * Sets up the app's services when the process starts, then watches the app's activities through
 * lifecycle callbacks. Each created activity calls the consent check, which acts only on the first
 * call in the process. A count of started activities detects a move to the foreground, where the
 * app-open ad is offered. Memory warnings go to the controller.
 */
package application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.core.AppController;
import app.network.ConsentCheck;

/**
 * Starts the app's services, runs the ad consent step with the first screen, shows the app-open
 * ad when the app comes to the foreground, and hands memory warnings on.
 */
public class BaseApplication extends Application {

    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before the callbacks are registered, so the controller and its ad manager exist
        // when the first activity arrives.
        AppController.instance.ensureStarted(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ConsentCheck.start(activity, AppController.instance.networkListener);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment tests the old count: going from 0 to 1 means none of the
                // app's activities was visible. Moving between two activities keeps the count
                // above 0, because the new one starts before the old one stops.
                if (startedActivities++ == 0) {
                    AppController.instance.adManager.getAppOpenManager().showIfAvailable(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        AppController.instance.handleTrim(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppController.instance.releaseResources();
    }
}
