package app.ads;

import android.app.Activity;
import android.content.Context;

import app.core.AppController;
import app.core.AppEventAdapter;
import logging.Logger2;
import m1.b_2;

/**
 * Keeps at most one app-open ad. It loads once startup completes and is reused while it is under
 * three hours old.
 */
public class AppOpenManager {
    private static final String TAG = "AppOpenManager";
    private final Context context;

    private o1.a_2 appOpenAd = null;
    private boolean isShowingAd = false;
    private boolean isLoading = false;

    private long loadTimeMillis = 0;

    /**
     * Dismissal and show failure both clear the ad, so the next showIfAvailable starts a new load.
     */
    private final m1.l_2 fullScreenCallback = new m1.l_2() {
        @Override
        public void b() {
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.isShowingAd = false;
        }

        @Override
        public void c(b_2 adError) {
            super.c(adError);
            Logger2.log(AppOpenManager.TAG, "onAppOpenAdFailedToLoad: " + adError.c());
            AppOpenManager.this.appOpenAd = null;
            AppOpenManager.this.isShowingAd = false;
        }

        @Override
        public void e() {
            AppOpenManager.this.isShowingAd = true;
        }
    };

    private final o1.a_2.a_3 loadCallback = new o1.a_2.a_3() {
        @Override
        public void a(m1.m_2 loadAdError) {
            super.a(loadAdError);
            Logger2.log(AppOpenManager.TAG, "onAppOpenAdFailedToLoad: " + loadAdError.c());
            // Only the loading flag is cleared. The next showIfAvailable tries again.
            AppOpenManager.this.isLoading = false;
        }

        @Override
        public void b(Object ad) {
            handleLoaded((o1.a_2) ad);
        }

        // The load time is stamped here, and the three-hour window in isAdAvailable counts from
        // it.
        public void handleLoaded(o1.a_2 ad) {
            super.b(ad);
            AppOpenManager.this.isLoading = false;
            AppOpenManager.this.appOpenAd = ad;
            AppOpenManager.this.appOpenAd.c(AppOpenManager.this.fullScreenCallback);
            AppOpenManager.this.updateLoadTime();
        }
    };

    private final AppEventAdapter consentListener = new AppEventAdapter() {
        @Override
        public void onStartupComplete() {
            super.onStartupComplete();
            AppOpenManager.this.loadAd();
        }
    };

    AppOpenManager(Context context) {
        this.context = context;
        AppController.instance.addListener(this.consentListener);
    }

    private m1.g_2 createAdRequest() {
        return new m1.g_2.a_2().g();
    }

    /* Check if ad exists and is less than 3 hours old. */
    private boolean isAdAvailable() {
        return (appOpenAd != null) && isAdFresh(3);
    }

    /**
     * Checks run in order: ads switched off, consent not ready, a load already running, a fresh ad
     * already held.
     */
    private void loadAd() {
        if (!AdManager.canShowAds()) return;
        AppController appController = AppController.instance;
        if (!appController.messageClient.isAdsReady()) return;
        if (isLoading) return;
        if (isAdAvailable()) return;
        Logger2.log(TAG, "AppOpenAd.load");
        isLoading = true;
        m1.g_2 request = createAdRequest();
        o1.a_2.b(
                context,
                appController.messageClient.getAppOpenId(),
                request,
                1,
                loadCallback);
    }

    private void updateLoadTime() {
        loadTimeMillis = System.currentTimeMillis();
    }

    /* loadTime stays 0 until an ad has loaded */
    private boolean isAdFresh(long numHours) {
        // Example: numHours 3 gives a limit of 10,800,000 ms.
        return (System.currentTimeMillis() - loadTimeMillis) < (numHours * 3600000L);
    }

    /**
     * When nothing can be shown, a load is started instead so a later call can show.
     */
    public void showIfAvailable(Activity activity) {
        if (!AdManager.canShowAds()) return;
        if (!AppController.instance.messageClient.isAdsReady()) return;
        // isShowingAd prevents a second show while one is on screen.
        if (isShowingAd || !isAdAvailable()) {
            Logger2.log(TAG, "Will NOT show open ad.");
            loadAd();
            return;
        }
        Logger2.log(TAG, "Will show open ad.");
        appOpenAd.d(activity);
    }
}
