/*
 * Base for a screen's presenter: the constructor adds the instance to the activity's dispatcher,
 * so it receives the activity's lifecycle calls. Every callback here is empty, so a subclass
 * overrides only the ones it needs.
 */
package controller;

import android.app.Activity;
import android.os.Bundle;

import app.support.ActivityCallbacks;
import app.support.BaseActivity;
import app.support.ViewWrapper;

/**
 * Base of a screen's presenter: registers itself with the activity's dispatcher, so it hears the
 * activity's lifecycle.
 */
public abstract class ActivityController extends ViewWrapper implements ActivityCallbacks {

    protected ActivityController(BaseActivity activity) {
        // Each instance registers once, at construction.
        activity.getDispatcher().addListeners(this);
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }
}
