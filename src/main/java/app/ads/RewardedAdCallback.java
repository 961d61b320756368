package app.ads;

import m1.b_2;
import m1.m_2;

/**
 * Every hook is empty, so subclasses override only the events they need.
 */
public abstract class RewardedAdCallback {

    public void onAdDismissed() {
    }
    public void onAdFailedToLoad(m_2 loadAdError) {
    }
    public void onAdFailedToShow(b_2 adError) {
    }
    public void onAdLoaded() {
    }
    public void onTimeout() {
    }
    public void onUserEarnedReward(G1.b_2 rewardItem) {
    }
}
