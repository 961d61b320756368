/*
 * Base for cached ads: records when the ad loaded, reports expiry and receives activity lifecycle
 * events; by default only destruction acts, by releasing the ad.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

public abstract class LoadedAd {
    private long loadTimeMillis;

    protected long getLoadTime() {
        return loadTimeMillis;
    }

    public boolean isExpired() {
        return false;
    }

    public abstract void release();

    /**
     * Stamps the time that subclasses' isExpired compares against; until this is called the stamp
     * stays 0.
     */
    public void markLoaded() {
        loadTimeMillis = System.currentTimeMillis();
    }

    public void onActivityDestroyed(Activity activity) {
        release();
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }
}
