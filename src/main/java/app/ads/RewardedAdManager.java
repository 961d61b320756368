package app.ads;

import android.app.Activity;
import android.os.Handler;

import java.util.List;

import listener.ListenerRegistry;
import listener.SimpleListenerRegistry;
import logging.Logger2;

/**
 * Wraps one rewarded ad for one activity and passes every load, show, reward and timeout event to
 * all registered listeners.
 */
public class RewardedAdManager {

    private static final String TAG = "r";

    private final Activity activity;
    private final String adUnitId;

    private H1.a_2 rewardedAd;
    private boolean loading = false;
    private boolean loaded = false;
    private final Handler handler = new Handler();
    /**
     * Fires onTimeout for every listener unless cancelTimeout runs first, which happens once the
     * ad's full-screen content is shown.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onTimeout();
            }
        }
    };
    private ListenerRegistry listeners = new SimpleListenerRegistry();

    private final H1.b_2 loadCallback =
            new H1.b_2() {

                // Forwards the untyped load result to the typed handler
                @Override
                public void b(Object ad) {
                    handleAdLoaded((H1.a_2) ad);
                }

                public void handleAdLoaded(H1.a_2 ad) {
                    Logger2.log(TAG, "onRewardedAdLoaded");
                    loading = false;
                    // loaded stays true until a dismissal or a failed show, so load() does nothing
                    // until then.
                    loaded = true;
                    rewardedAd = ad;
                    rewardedAd.c(showCallback);
                    for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                        listener.onAdLoaded();
                    }
                }

                @Override
                public void a(m1.m_2 adError) {
                    Logger2.logFormat(TAG, "onRewardedAdFailedToLoad: %s", adError.c());
                    // Only loading is reset, so a later load() call can retry.
                    loading = false;
                    for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                        listener.onAdFailedToLoad(adError);
                    }
                }
            };

    private final m1.l_2 showCallback = new m1.l_2() {

        @Override
        public void e() {
            cancelTimeout();
            Logger2.log(TAG, "onAdShowedFullScreenContent");
        }

        @Override
        public void b() {
            Logger2.log(TAG, "onAdDismissedFullScreenContent");
            // The ad object is kept but loaded is now false, so isLoaded() returns false and
            // load() can fetch a new ad.
            loaded = false;
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onAdDismissed();
            }
        }

        @Override
        public void c(m1.b_2 adError) {
            Logger2.logFormat(TAG, "onAdFailedToShowFullScreenContent: %s", adError.c());
            loaded = false;
            // Both the flag and the ad are dropped, so both conditions in isLoaded() fail.
            rewardedAd = null;
            for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
                listener.onAdFailedToShow(adError);
            }
        }

    };

    private final m1.p_2 rewardListener = rewardItem -> dispatchReward(rewardItem);

    public RewardedAdManager(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    private void cancelTimeout() {
        handler.removeCallbacks(timeoutTask);
    }

    private void dispatchReward(G1.b_2 rewardItem) {
        Logger2.logFormat(TAG, "onUserEarnedReward! currency: %s, amount: %d", rewardItem.getType(), rewardItem.a());
        for (RewardedAdCallback listener : (List<RewardedAdCallback>) listeners.getAll()) {
            listener.onUserEarnedReward(rewardItem);
        }
    }

    public void addListener(RewardedAdCallback listener) {
        listeners.add(listener);
    }

    public boolean isLoaded() {
        // Needs both the ad and the flag, because after a dismissal the ad object is still held.
        return rewardedAd != null && loaded;
    }

    public void load() {
        // At most one request runs at a time, and no new request starts while an unshown ad is
        // held.
        if (loading || loaded) {
            return;
        }
        loading = true;
        // Drops any dismissed ad so isLoaded() stays false until the new ad arrives.
        rewardedAd = null;
        m1.g_2 adRequest = new m1.g_2.a_2().g();
        H1.a_2.b(activity, adUnitId, adRequest, loadCallback);
    }


    public void removeListener(RewardedAdCallback listener) {
        listeners.remove(listener);
    }

    public void show() {
        // When no ad is ready this does nothing, and listeners get no event.
        if (isLoaded()) {
            rewardedAd.d(activity, rewardListener);
        }
    }

    public void startTimeout(long delayMillis) {
        // Any pending timeout is replaced, so only the latest delay counts.
        cancelTimeout();
        handler.postDelayed(timeoutTask, delayMillis);
    }


}
