/*
 * Keeps at most one app-open ad, loads it once the app signals readiness, and shows it on request
 * while it is under three hours old. Loading and showing are gated by Pro status and AdManager
 * readiness, and a load is skipped while one is in flight or a fresh ad is held. The load callback
 * stores the ad, attaches the full-screen callback and stamps the load time. The full-screen
 * callback drops the ad on dismissal or show failure, so the next showIfAvailable call starts a
 * new load.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import android.app.Activity;
import android.content.Context;

import app.core.AppController;
import app.core.AppEventAdapter;
import logging.Logger2;

public class AppOpenManager {
    private static final String TAG = "AppOpenManager";
    private final Context context;

    private AppOpenAd appOpenAd = null;
    /**
     * True from the show callback until dismissal or a show failure; it blocks a second show on
     * top of the first.
     */
    private boolean isShowingAd = false;
    /**
     * Set before AppOpenAd.load and cleared by either load callback, so overlapping loads are
     * refused.
     */
    private boolean isLoading = false;

    private long loadTimeMillis = 0;

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            // Clearing the ad after dismissal makes isAdAvailable false, so the next
            // showIfAvailable call loads a replacement instead of reusing this one.
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.isShowingAd = false;
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            Logger2.log(AppOpenManager.TAG, "onAppOpenAdFailedToLoad: " + adError.getMessage());
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.isShowingAd = false;
        }

        @Override
        public void onAdShowedFullScreenContent() {
            AppOpenManager.this.isShowingAd = true;
        }
    };

    private final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            Logger2.log(AppOpenManager.TAG, "onAppOpenAdFailedToLoad: " + loadAdError.getMessage());
            AppOpenManager.this.isLoading = false;
        }

        @Override
        public void onAdLoaded(AppOpenAd ad) {
            handleLoaded(ad);
        }

        public void handleLoaded(AppOpenAd ad) {
            super.onAdLoaded(ad);
            AppOpenManager.this.isLoading = false;
            AppOpenManager.this.appOpenAd = ad;
            // The full-screen callback is attached before any show, so dismissal and failure can
            // reset the state above.
            AppOpenManager.this.appOpenAd.setFullScreenContentCallback(AppOpenManager.this.fullScreenCallback);
            AppOpenManager.this.updateLoadTime();
        }
    };

    private final AppEventAdapter consentListener = new AppEventAdapter() {
        @Override
        public void onReady() {
            super.onReady();
            // Readiness starts the first load, but loadAd still returns early if AdManager is not
            // yet initialized or cannot request ads.
            AppOpenManager.this.loadAd();
        }
    };

    AppOpenManager(Context context) {
        this.context = context;
        AppController.instance.addListener(this.consentListener);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /* Check if ad exists and is less than 3 hours old. */
    private boolean isAdAvailable() {
        return (appOpenAd != null) && isAdFresh(3);
    }

    /**
     * Gates in order: ads allowed, AdManager ready, no load in flight, no fresh ad held.
     */
    private void loadAd() {
        if (!AdManager.canShowAds()) return;
        AppController appController = AppController.instance;
        if (!appController.adManager.isAdsReady()) return;
        if (isLoading) return;
        if (isAdAvailable()) return;
        Logger2.log(TAG, "AppOpenAd.load");
        isLoading = true;
        AdRequest request = createAdRequest();
        AppOpenAd.load(
                context,
                appController.adManager.getAppOpenId(),
                request,
                1,
                loadCallback);
    }

    private void updateLoadTime() {
        loadTimeMillis = System.currentTimeMillis();
    }

    /* loadTime stays 0 until an ad has loaded */
    private boolean isAdFresh(long numHours) {
        // Example: an ad loaded 2 hours ago gives 7,200,000 ms, which is under 3 x 3,600,000 =
        // 10,800,000, so it is fresh; at 3 hours or more it is stale and isAdAvailable reports
        // false.
        return (System.currentTimeMillis() - loadTimeMillis) < (numHours * 3600000L);
    }

    public void showIfAvailable(Activity activity) {
        if (!AdManager.canShowAds()) return;
        if (!AppController.instance.adManager.isAdsReady()) return;
        // A busy or stale slot triggers a load instead, so a later call can show the new ad.
        if (isShowingAd || !isAdAvailable()) {
            Logger2.log(TAG, "Will NOT show open ad.");
            loadAd();
            return;
        }
        Logger2.log(TAG, "Will show open ad.");
        appOpenAd.show(activity);
    }
}
