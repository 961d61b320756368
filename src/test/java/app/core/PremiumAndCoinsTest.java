/*
 * Checks two pieces of state owned by the single AppController instance: the premium upgrade and
 * the coin wallet. Premium must survive a fresh read of the saved preferences and must keep native
 * ads from loading. The wallet must start empty and follow its spend and top-up rules. Both tests
 * call awaitReady from the shared base first, because the controller's members are only used once
 * the app reports ready.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads.AdManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumAndCoinsTest extends AppTestBase {

    /** Premium is off by default, is saved with the preferences, and stops ads while on. */
    @Test
    public void premiumPersistsAndStopsAds() throws Exception {
        awaitReady();
        AppController controller = AppController.instance;
        ProUpgrade pro = controller.proUpgrade;
        assertFalse(pro.isPro());
        // A one-element array lets the anonymous listener store a value that the test method reads
        // afterwards, since a captured local must be effectively final.
        final boolean[] upgraded = {false};
        controller.addListener(new AppEventAdapter() {
            @Override
            public void onUpgraded(boolean forever) {
                upgraded[0] = forever;
            }
        });

        pro.upgrade();
        assertTrue(pro.isPro());
        // Nothing drains the looper between upgrade() and this check, so the onUpgraded callback,
        // with forever set to true, is expected to run before upgrade() returns.
        assertTrue(upgraded[0]);
        AppPrefs saved = new AppPrefs(controller.getAppContext());
        // The preferences may be written in the background, so a new AppPrefs is read every 10 ms,
        // up to 100 times (about one second), before the final assertion.
        for (int i = 0; i < 100 && !saved.isGift(); i++) {
            Thread.sleep(10);
            saved = new AppPrefs(controller.getAppContext());
        }
        assertTrue(saved.isGift());

        // An activity is created and the looper drained so that the ad manager reports ready; the
        // native load that follows must still leave no ad for the file list while premium is on.
        Robolectric.buildActivity(Activity.class).create();
        idle();
        AdManager ads = controller.adManager;
        assertTrue(ads.isAdsReady());
        ads.loadNative("file_list");
        idle();
        assertFalse(ads.hasReadyAd("file_list"));
    }

    /** Saving costs a coin: one at a time, never below zero; rewards and the free coin add. */
    @Test
    public void coinRules() throws Exception {
        awaitReady();
        CoinWallet wallet = AppController.instance.coinWallet;
        assertFalse(wallet.useCoin());
        assertEquals(0, wallet.getCoins());

        wallet.addCoins(2);
        assertTrue(wallet.useCoin());
        assertEquals(1, wallet.getCoins());
        // A zero argument is not a no-op here: the wallet is expected to go from 1 to 4 coins.
        wallet.addCoins(0);
        assertEquals(4, wallet.getCoins());

        // With coins left, ensureCoins must leave the count at 4.
        wallet.ensureCoins();
        assertEquals(4, wallet.getCoins());
        // Spends until useCoin returns false, and checks after each spend that the count never
        // went negative.
        while (wallet.useCoin()) {
            assertTrue(wallet.getCoins() >= 0);
        }
        assertTrue(wallet.isCoinsEmpty());
        // On an empty wallet the first ensureCoins grants one coin, and the second adds nothing,
        // so the count ends at 1.
        wallet.ensureCoins();
        wallet.ensureCoins();
        assertEquals(1, wallet.getCoins());
    }
}
