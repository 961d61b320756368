package app.ads;

import android.app.Activity;

import app.core.AppController;
import logging.Logger2;

import java.util.Random;

/**
 * Loads and shows one interstitial at a time. Ad switches, a cooldown and frequency rules decide
 * when a load starts.
 */
public class InterstitialManager {
    private final Random random = new Random(System.currentTimeMillis());

    private long lastShownTime;

    private Activity activity;

    private z1.a_2 interstitialAd;

    private boolean isLoaded = false;

    private boolean isLoading = false;

    private final m1.l_2 fullScreenCallback = new m1.l_2() {
        @Override
        public void b() {
            Logger2.log("AdManager", "The InterstitialAd was dismissed.");
        }

        @Override
        public void c(m1.b_2 adError) {
            Logger2.log("AdManager", "The InterstitialAd failed to show.");
        }

        @Override
        public void e() {
            Logger2.log("AdManager", "The InterstitialAd was shown.");
            // Cleared once shown. isLoaded was already reset by showInterstitial.
            InterstitialManager.this.interstitialAd = null;
        }
    };

    private final z1.b_2 loadCallback = new z1.b_2() {
        @Override
        public void a(m1.m_2 loadAdError) {
            Logger2.logFormatted("AdManager", "InterstitialAd onAdFailedToLoad: %s", loadAdError.c());
            InterstitialManager.this.isLoading = false;
        }

        @Override
        public void b(Object interstitialAd) {
            handleLoaded((z1.a_2) interstitialAd);
        }

        public void handleLoaded(z1.a_2 ad) {
            super.b(ad);
            Logger2.log("AdManager", "InterstitialAd onAdLoaded");
            InterstitialManager.this.interstitialAd = ad;
            InterstitialManager.this.interstitialAd.c(InterstitialManager.this.fullScreenCallback);
            InterstitialManager.this.isLoaded = true;
            InterstitialManager.this.isLoading = false;
        }
    };

    /**
     * Counts user actions. Calls are ignored until the controller is initialized.
     */
    public void countAction() {
        AppController appController = AppController.instance;
        if (!appController.isInitialized()) return;
        appController.storage.setChargeCount(appController.storage.getChargeCount() + 1);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitial() {
        if (!AdManager.canShowAds()) return;
        AppController appController = AppController.instance;
        if (!appController.messageClient.isAdsReady()) return;
        if (appController.timerService.isCoolingDown()) return;
        if (isLoaded) return;
        if (isLoading) return;
        // When initialized, a load needs the count to be a multiple of 3 and then loses a
        // one-in-three draw. Example: counts 3, 6 and 9 pass; each then has a 2-in-3 chance.
        // Otherwise a coin flip and 15 minutes (900,000 ms) since the last show are required.
        if (appController.isInitialized()) {
            if (((appController.storage.getChargeCount() % 3) != 0l)
                    || random.nextInt(3) == 1) return;
        } else {
            if (!random.nextBoolean()) return;
            if ((System.currentTimeMillis() - lastShownTime) < 900000L) {
                return;
            }
        }
        isLoading = true;
        isLoaded = false;
        m1.g_2 request = new m1.g_2.a_2().g();
        String unitId = appController.messageClient.getInterstitialId();
        // setActivity must have been called first.
        z1.a_2.b(this.activity, unitId, request, this.loadCallback);
    }

    /**
     * Shows at most once per load and records the time used by the 15-minute gap.
     */
    public void showInterstitial() {
        if (!this.isLoaded) return;
        this.interstitialAd.e(this.activity);
        this.isLoaded = false;
        lastShownTime = System.currentTimeMillis();
    }
}
