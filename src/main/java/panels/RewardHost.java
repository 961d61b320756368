/*
 * Pairs a screen with one RewardedAdManager, built at construction from that activity and the
 * rewarded id from AppController.instance.adManager; neither field changes afterwards.
 */
package panels;

import app.ads.RewardedAdManager;
import app.core.AppController;
import app.support.BaseActivity;

/**
 * A screen that offers rewarded ads: the activity and its rewarded ad.
 */
public class RewardHost {

    private final BaseActivity activity;
    private final RewardedAdManager rewardManager;

    public RewardHost(BaseActivity activity) {
        this.activity = activity;
        this.rewardManager = new RewardedAdManager(activity, AppController.instance.adManager.getRewardedId());
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public RewardedAdManager getRewardManager() {
        return rewardManager;
    }
}
