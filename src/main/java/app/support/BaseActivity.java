/*
 * Activity base class that owns one dispatcher and forwards each lifecycle, back-press and
 * permission-result callback to it. Each forward happens after the superclass has handled the
 * event. Subclasses build their content in initContent, which runs inside onCreate before create
 * listeners are notified.
 */
package app.support;

import android.os.Bundle;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Created together with the activity, so listeners registered through getDispatcher live only
     * as long as this instance.
     */
    private final ActivityLifecycleDispatcher dispatcher = new ActivityLifecycleDispatcher();
    protected abstract void initContent();

    public ActivityLifecycleDispatcher getDispatcher() {
        return dispatcher;
    }


    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when no listener consumed the press.
        if (!dispatcher.dispatchBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContent();
        dispatcher.dispatchCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dispatcher.dispatchDestroy(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        dispatcher.dispatchPause(this);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        dispatcher.dispatchRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        dispatcher.dispatchRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        dispatcher.dispatchResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        dispatcher.dispatchStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        dispatcher.dispatchStop(this);
    }
}
