/*
 * Loads and shows one rewarded interstitial at a time and fans each lifecycle event out to the
 * registered RewardedAdCallback listeners. The loading and loaded flags guard load(): a second
 * call while a request is pending or an ad is ready does nothing. The load callback stores the ad
 * and attaches the full-screen callback, and show() then passes rewardListener, which relays
 * earned rewards. An optional timer started by startTimeout() reports onTimeout unless the ad
 * reaches the screen first.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import android.app.Activity;
import android.os.Handler;

import java.util.List;

import listener.ListenerRegistry;
import listener.SimpleListenerRegistry;
import logging.Logger2;

public class RewardedAdManager {

    private static final String TAG = "r";

    private final Activity activity;
    private final String adUnitId;

    private RewardedInterstitialAd rewardedAd;
    private boolean loading = false;
    private boolean loaded = false;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the manager, so
     * the timeout runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // This only notifies listeners and leaves the loading flags and the stored ad
            // unchanged.
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onTimeout();
            }
        }
    };
    private ListenerRegistry listeners = new SimpleListenerRegistry();

    private final RewardedInterstitialAdLoadCallback loadCallback =
            new RewardedInterstitialAdLoadCallback() {

                // Forwards the untyped load result to the typed handler
                @Override
                public void onAdLoaded(RewardedInterstitialAd ad) {
                    handleAdLoaded(ad);
                }

                // The flags and the ad are set before listeners run, so a listener may call
                // isLoaded() or show() directly.
                public void handleAdLoaded(RewardedInterstitialAd ad) {
                    Logger2.log(TAG, "onRewardedAdLoaded");
                    loading = false;
                    loaded = true;
                    rewardedAd = ad;
                    rewardedAd.setFullScreenContentCallback(showCallback);
                    for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Logger2.log(TAG, "onRewardedAdFailedToLoad: %s", adError.getMessage());
                    // loaded stays false, so the next load() call may retry.
                    loading = false;
                    for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                        listener.onAdFailedToLoad(adError);
                    }
                }
            };

    private final FullScreenContentCallback showCallback = new FullScreenContentCallback() {

        @Override
        public void onAdShowedFullScreenContent() {
            // Showing the ad in time stops a pending timeout.
            cancelTimeout();
            Logger2.log(TAG, "onAdShowedFullScreenContent");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Logger2.log(TAG, "onAdDismissedFullScreenContent");
            // rewardedAd is kept, but with loaded false, isLoaded() returns false and load() may
            // fetch a new ad, which clears the old one first.
            loaded = false;
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Logger2.log(TAG, "onAdFailedToShowFullScreenContent: %s", adError.getMessage());
            loaded = false;
            // A failed show drops the ad entirely, letting load() start over.
            rewardedAd = null;
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onAdFailedToShow(adError);
            }
        }

    };

    private final OnUserEarnedRewardListener rewardListener = rewardItem -> dispatchReward(rewardItem);

    public RewardedAdManager(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    private void dispatchReward(RewardItem rewardItem) {
        Logger2.log(TAG, "onUserEarnedReward! currency: %s, amount: %d", rewardItem.getType(), rewardItem.getAmount());
        for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
            listener.onUserEarnedReward(rewardItem);
        }
    }

    public void addListener(RewardedAdCallback listener) {
        listeners.add(listener);
    }

    public boolean isLoaded() {
        // Both checks are needed, because after dismissal rewardedAd can be non-null while loaded
        // is false.
        return rewardedAd != null && loaded;
    }

    public void load() {
        // Duplicate calls are ignored; for example, calling load() twice in a row sends one
        // request.
        if (loading || loaded) {
            return;
        }
        loading = true;
        rewardedAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(activity, adUnitId, adRequest, loadCallback);
    }


    public void removeListener(RewardedAdCallback listener) {
        listeners.remove(listener);
    }

    public void show() {
        // This does nothing when no ad is ready, so callers must check isLoaded() or wait for
        // onAdLoaded.
        if (isLoaded()) {
            rewardedAd.show(activity, rewardListener);
        }
    }

    public void startTimeout(long delayMillis) {
        // Restarting replaces any earlier pending timeout, so only the latest delay counts.
        cancelTimeout();
        handler.postDelayed(timeoutTask, delayMillis);
    }


}
