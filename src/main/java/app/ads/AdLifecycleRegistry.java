/*
 * Fans Android activity lifecycle callbacks out to every LoadedAd registered through addAd, so
 * each ad can pause, resume or release itself along with the hosting activity.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.support.ActivityCallbacks;

public class AdLifecycleRegistry implements ActivityCallbacks {

    /**
     * Registration order is dispatch order; addAd accepts duplicates, and a duplicate receives
     * each callback twice.
     */
    private final List<LoadedAd> ads = new ArrayList<>();

    @Override
    public void onStart(Activity activity) {
        // Iterates a snapshot so a callback that calls addAd does not cause a
        // ConcurrentModificationException; an ad added during dispatch gets only later events.
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityStarted(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityResumed(activity);
        }
    }

    public boolean addAd(LoadedAd ad) {
        return ads.add(ad);
    }

    public int getAdCount() {
        return ads.size();
    }

    @Override
    public void onStop(Activity activity) {
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityStopped(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityPaused(activity);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (LoadedAd ad : new ArrayList<>(ads)) {
            ad.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onRestart(Activity activity) {
    }
}
