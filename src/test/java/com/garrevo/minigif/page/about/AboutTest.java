/*
 * Checks the about screen under Robolectric. The version row shows its text, each link row starts
 * an ACTION_VIEW intent with a fixed address, and the back image finishes the activity. Long
 * presses on the logo unlock premium once the app is ready. The opened helper clicks a row and
 * takes the next started activity from the application's shadow, so each call uses up one intent
 * in click order.
 */
package com.garrevo.minigif.page.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.R;
import app.ads.AdManager;
import app.core.AppController;
import app.core.AppPrefsReader;
import app.core.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks the row, requires the started intent to be ACTION_VIEW, and returns its data string
     * for comparison.
     */
    private String opened(AboutActivity activity, int row) {
        activity.findViewById(row).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    /** The version shows; links, store page and privacy open with ACTION_VIEW; back finishes. */
    @Test
    public void showsTheVersionAndOpensItsLinks() throws Exception {
        awaitReady();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // The version text is read before any click, so the row's label and its store link are
        // checked separately.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("market://details?id=com.garrevo.minigif", opened(activity, R.id.version));
        assertEquals("https://app-docs.example/privacy.html", opened(activity, R.id.privacy));
        assertEquals("https://github.com/bumptech/glide/tree/master/third_party", opened(activity, R.id.glide_third_party));
        assertEquals("https://github.com/edmodo/cropper", opened(activity, R.id.cropper));
        assertEquals("https://github.com/chrisbanes/PhotoView", opened(activity, R.id.photo_view));
        assertEquals("https://github.com/bumptech/glide", opened(activity, R.id.glide));
        assertEquals("https://github.com/jaredrummler/ColorPicker", opened(activity, R.id.color_picker));
        assertEquals("https://github.com/kohler/gifsicle", opened(activity, R.id.gifsicle));

        // Clicking imageView must put the activity into the finishing state.
        activity.findViewById(R.id.imageView).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Once the app is ready, three long presses on the logo unlock premium, which is saved and stops ads. */
    @Test
    public void threeLongPressesOnTheLogoUnlockPremium() throws Exception {
        // The activity is built before awaitReady, so this test also covers a screen that exists
        // before the app is ready; the logo is checked as visible only after readiness.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = activity.findViewById(R.id.logo);
        awaitReady();
        assertEquals(View.VISIBLE, logo.getVisibility());

        // The first two long presses must leave premium off, and the third turns it on and shows
        // the upgrade toast. A fourth press, with premium already on, only shows the other toast.
        logo.performLongClick();
        logo.performLongClick();
        assertFalse(AppController.instance.proUpgrade.isPro());
        logo.performLongClick();
        assertTrue(AppController.instance.proUpgrade.isPro());
        assertEquals("Upgrade to Premium Version!", ShadowToast.getTextOfLatestToast());
        logo.performLongClick();
        assertEquals("Premium Version!", ShadowToast.getTextOfLatestToast());

        // The gift flag may be saved in the background, so it is polled every 10 ms, up to 100
        // times.
        for (int i = 0; i < 100 && !AppPrefsReader.savedGift(app); i++) Thread.sleep(10);
        assertTrue(AppPrefsReader.savedGift(app));
        AdManager ads = AppController.instance.adManager;
        // The looper is drained before and after loadNative so pending ad work runs; no ad may
        // then be ready for the file list.
        idle();
        ads.loadNative("file_list");
        idle();
        assertFalse(ads.hasReadyAd("file_list"));
    }
}
