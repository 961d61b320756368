/*
 * Loads and shows one interstitial ad at a time, throttled by a persisted action counter and a
 * random draw. countAction bumps the counter, and loadInterstitial requests an ad only when every
 * gate passes. showInterstitial displays the loaded ad against the activity given to setActivity,
 * which both loading and showing need.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import android.app.Activity;

import app.core.AppController;
import logging.Logger2;

import java.util.Random;

public class InterstitialManager {
    private final Random random = new Random(System.currentTimeMillis());

    private long lastShownTime;

    /**
     * Must be set before loadInterstitial or showInterstitial, since both pass it to the SDK.
     */
    private Activity activity;

    private InterstitialAd interstitialAd;

    private boolean isLoaded = false;

    private boolean isLoading = false;

    private final FullScreenContentCallback fullScreenCallback = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            Logger2.log("AdManager", "The InterstitialAd was dismissed.");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Logger2.log("AdManager", "The InterstitialAd failed to show.");
        }

        @Override
        public void onAdShowedFullScreenContent() {
            Logger2.log("AdManager", "The InterstitialAd was shown.");
            // Drops the reference once the ad is shown; showInterstitial has already cleared
            // isLoaded, which allows the next load.
            InterstitialManager.this.interstitialAd = null;
        }
    };

    private final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Logger2.log("AdManager", "InterstitialAd onAdFailedToLoad: %s", loadAdError.getMessage());
            InterstitialManager.this.isLoading = false;
        }

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd) {
            handleLoaded(interstitialAd);
        }

        public void handleLoaded(InterstitialAd ad) {
            super.onAdLoaded(ad);
            Logger2.log("AdManager", "InterstitialAd onAdLoaded");
            InterstitialManager.this.interstitialAd = ad;
            InterstitialManager.this.interstitialAd.setFullScreenContentCallback(InterstitialManager.this.fullScreenCallback);
            // isLoaded gates showInterstitial; isLoading is cleared in the same step so another
            // load can start after the ad is shown.
            InterstitialManager.this.isLoaded = true;
            InterstitialManager.this.isLoading = false;
        }
    };

    /**
     * Increments the stored counter that loadInterstitial throttles on; ignored before the
     * controller is initialized.
     */
    public void countAction() {
        AppController appController = AppController.instance;
        if (!appController.isInitialized()) return;
        appController.prefs.setChargeCount(appController.prefs.getChargeCount() + 1);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void loadInterstitial() {
        if (!AdManager.canShowAds()) return;
        AppController appController = AppController.instance;
        if (!appController.adManager.isAdsReady()) return;
        // Loads only when the coin wallet is empty.
        if (!appController.coinWallet.isCoinsEmpty()) return;
        if (isLoaded) return;
        if (isLoading) return;
        if (appController.isInitialized()) {
            // Requires the counter to be a multiple of 3, then skips when the draw from 0 to 2
            // equals 1; a counter of 6 with a draw of 0 or 2 proceeds, while a counter of 7 stops
            // regardless of the draw.
            if (((appController.prefs.getChargeCount() % 3) != 0l)
                    || random.nextInt(3) == 1) return;
        } else {
            if (!random.nextBoolean()) return;
            if ((System.currentTimeMillis() - lastShownTime) < 900000L) {
                return;
            }
        }
        isLoading = true;
        isLoaded = false;
        AdRequest request = new AdRequest.Builder().build();
        String unitId = appController.adManager.getInterstitialId();
        InterstitialAd.load(this.activity, unitId, request, this.loadCallback);
    }

    public void showInterstitial() {
        // Does nothing until a load has succeeded; afterwards isLoaded is cleared, so the same ad
        // is shown once and a new load may start.
        if (!this.isLoaded) return;
        this.interstitialAd.show(this.activity);
        this.isLoaded = false;
        lastShownTime = System.currentTimeMillis();
    }
}
