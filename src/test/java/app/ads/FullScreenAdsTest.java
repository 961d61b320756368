/*
 * Drives the two full-screen ad managers through load and show. The rewarded test checks that show
 * does nothing before load, and that one load then show reports loaded, a reward of 1 and
 * dismissal in that order, leaving nothing loaded. The interstitial test retries loads until the
 * private isLoaded flag is set, shows twice, and counts the AdManager log lines that report a
 * shown ad.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppController;
import app.core.AppTestBase;
import logging.Logger2;

@RunWith(RobolectricTestRunner.class)
public class FullScreenAdsTest extends AppTestBase {

    /** A watched rewarded ad reports its reward to the callbacks, then its dismissal. */
    @Test
    public void rewardedAdReportsRewardThenDismissal() throws Exception {
        awaitReady();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The ad unit id comes from the app's ad manager, so this uses the same id as the app.
        RewardedAdManager manager = new RewardedAdManager(activity, AppController.instance.adManager.getRewardedId());
        List<String> events = new ArrayList<>();
        manager.addListener(new RewardedAdCallback() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                events.add("reward " + rewardItem.getAmount());
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }
        });

        manager.show();
        idle();
        // Show before any load adds no event.
        assertTrue(events.isEmpty());
        manager.load();
        idle();
        assertTrue(manager.isLoaded());
        manager.show();
        idle();

        assertEquals(List.of("loaded", "reward 1", "dismissed"), events);
        // Showing uses the ad up; another load is needed before the next show.
        assertFalse(manager.isLoaded());
    }

    /** An interstitial, once loaded after consent, is shown at most once. */
    @Test
    public void interstitialShowsAtMostOncePerLoad() throws Exception {
        awaitReady();
        Logger2.enable();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        idle();
        InterstitialManager manager = new InterstitialManager();
        manager.setActivity(activity);
        // A load is drawn at random (two chances in three): try until one starts.
        for (int i = 0; i < 50 && !(Boolean) getField(InterstitialManager.class, manager, "isLoaded"); i++) {
            // A call may not start a load, so up to 50 tries are made, each followed by idle so a
            // result can land.
            manager.loadInterstitial();
            idle();
        }

        manager.showInterstitial();
        idle();
        manager.showInterstitial();
        idle();

        long shown = ShadowLog.getLogsForTag("AdManager").stream()
                .filter(item -> item.msg.equals("The InterstitialAd was shown.")).count();
        // Two show calls, one shown message: the second show finds nothing loaded.
        assertEquals(1, shown);
    }
}
