/*
 * Checks that an ad load asked for before consent waits, runs once the first screen's consent step
 * answers, and that each loaded native and banner ad can be taken only once.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest extends AppTestBase {

    /** Loads wait for consent, then a native and a banner load and are handed out once. */
    @Test
    public void afterConsentNativeAndBannerLoadAndAreTakenOnce() throws Exception {
        awaitReady();
        AdManager ads = AppController.instance.adManager;
        List<String> loaded = new ArrayList<>();
        AppController.instance.addListener(new AppEventAdapter() {
            @Override
            public void onAdLoaded(String placement, LoadedAd ad) {
                loaded.add(placement);
            }
        });

        ads.loadNative("gallery_grid");
        idle();
        // Before consent the native load has produced nothing.
        assertFalse(ads.hasReadyAd("gallery_grid"));

        // The first screen runs the consent step; its answer replays the waiting load.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        idle();
        // Consent is done, so the banner load below is not held back.
        assertTrue(ads.isAdsReady());
        ads.loadBanner(activity, "file_list_banner", 200);
        idle();

        // The native load, though asked for first and held, reports before the banner.
        assertEquals(List.of("gallery_grid", "file_list_banner"), loaded);
        assertTrue(ads.takeAd("gallery_grid") instanceof NativeAdItem);
        // A second take for the same placement gets the shared EMPTY ad, checked by identity, not
        // null.
        assertSame(EmptyAd.EMPTY, ads.takeAd("gallery_grid"));
        assertTrue(ads.takeAd("file_list_banner") instanceof CollapsibleBannerAd);
        assertSame(EmptyAd.EMPTY, ads.takeAd("file_list_banner"));
    }
}
