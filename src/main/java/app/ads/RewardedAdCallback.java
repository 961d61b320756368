/*
 * A no-op listener for RewardedAdManager events, so subclasses override only what they need.
 * onTimeout() fires when the manager's timer expires before the ad shows.
 */
package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class RewardedAdCallback {

    public void onAdDismissed() {
    }
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
    public void onAdFailedToShow(AdError adError) {
    }
    public void onAdLoaded() {
    }
    public void onTimeout() {
    }
    public void onUserEarnedReward(RewardItem rewardItem) {
    }
}
