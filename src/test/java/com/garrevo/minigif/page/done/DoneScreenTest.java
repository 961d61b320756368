/*
 * Robolectric tests for the Done screen: each test builds a GIF with TestGifs, opens DoneActivity
 * the way the editor would, and checks the result panel, the failure path, saving, sharing, coin
 * and ad handling. The open helper registers an AppController listener that runs MiniGifManager
 * compression when the page posts its request, then pumps the main looper until the page shows
 * success or finishes. Tests share the fields activity, controller, original and progressSeen,
 * which open fills. Save tests add a coin before pressing Save, except the reward test, which
 * relies on an empty wallet to get the ad dialog.
 */
package com.garrevo.minigif.page.done;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrevo.minigif.bean.GifFileBean;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.R;
import app.ads.InterstitialManager;
import app.bus.BusEvent;
import app.model.EditorOptions;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.AppTestBase;
import app.core.MiniGifManager;
import app.core.TestGifs;
import app.util.FileSizeFormatter;
import logging.Logger2;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class DoneScreenTest extends AppTestBase {

    /**
     * The Robolectric application used for cache and files directories, string lookups and the
     * shadow that records started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every progress label text seen while open waits; a set, so repeated values count once and
     * tests can check which percentages appeared.
     */
    private final Set<String> progressSeen = new HashSet<>();
    /**
     * Captured when the test instance is built, before any test changes SDK_INT, so restoreSdk can
     * put it back.
     */
    private int savedSdk = Build.VERSION.SDK_INT;
    private GifFileBean original;
    private DoneActivity activity;
    private ActivityController<DoneActivity> controller;

    @After
    public void restoreSdk() {
        // Resets the SDK level that oldAndroidAsksForStorageAndSavesOnGrant lowers to 28 by
        // reflection, so the change does not carry into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", savedSdk);
    }

    /** Starts the Done screen as the editor does, and compresses when the page asks (event 4). */
    private DoneActivity open(EditorOptions options, File input) throws Exception {
        // Waits for the app setup in AppTestBase before touching AppController.instance.
        awaitReady();
        original = new GifFileBean();
        original.setPath(input.getPath());
        // Compression starts only from this listener, so the page depends on something answering
        // its request; without it the wait loop below would time out.
        AppController.instance.addListener(new AppEventAdapter() {
            @Override
            public void onEvent(BusEvent event) {
                if (event.type == 4) new MiniGifManager(app).startCompression(original, options);
            }
        });
        // start only records an intent with the app shadow, so the intent is taken back and used
        // to build the activity through its full setup.
        DoneActivity.start(app, original, null, options);
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(DoneActivity.class, started).setup();
        activity = controller.get();
        // Close and Save are out of reach until the result is shown.
        assertTrue(activity.findViewById(R.id.success_panel).getVisibility() == View.VISIBLE
                || !activity.findViewById(R.id.save_button).isShown() && !activity.findViewById(R.id.close_button).isShown());
        TextView progress = activity.findViewById(R.id.progress_loading).findViewById(R.id.progressText);
        // Up to 2000 rounds; each sleeps 5 ms so the compression thread makes real progress, then
        // runs 30 ms of main-looper time so posted UI updates happen. It stops early once the page
        // finishes (the failure path) or shows success, and returns without asserting; callers
        // check the outcome.
        for (int i = 0; i < 2000 && !activity.isFinishing()
                && activity.findViewById(R.id.success_panel).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            progressSeen.add(String.valueOf(progress.getText()));
        }
        return activity;
    }

    private File gif(String name, int frames, int width, int height) throws Exception {
        return TestGifs.make(new File(app.getCacheDir(), name), frames, width, height);
    }

    private String text(int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /**
     * Polls up to 500 times, sleeping 10 ms and advancing the main looper 50 ms each time, then
     * asserts the condition, so a condition that never holds fails the test rather than hanging.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Progress from the compression, then sizes, dimensions and "compressed", which a rotation keeps. */
    @Test
    public void showsProgressThenTheSmallerResult() throws Exception {
        File input = gif("in.gif", 6, 64, 48);
        EditorOptions options = new EditorOptions();
        // Six frames with two removed and quality halved, so the output should be smaller and the
        // panel should read "compressed".
        options.setRemovedFrames(Arrays.asList(1, 3));
        options.setQuality(0.5f);

        open(options, input);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_panel).getVisibility());
        // One or two digits starting with 1 to 9, i.e. a value from 1% to 99%, proves intermediate
        // progress was shown and not only the final 100%.
        assertTrue(progressSeen.stream().anyMatch(t -> t.matches("[1-9][0-9]?%")));
        assertTrue(progressSeen.contains("100%"));
        FileSizeFormatter sizes = new FileSizeFormatter();
        assertEquals(sizes.formatSize(input.length()), text(R.id.original_size_text));
        // The compressed result is read from this fixed name in the app files directory.
        File output = new File(app.getFilesDir(), "minigif.mini");
        assertEquals(sizes.formatSize(output.length()), text(R.id.current_size_text));
        // 64 × 48 matches the input, since these options neither crop nor scale.
        assertEquals("64 × 48", text(R.id.dimension_text));
        assertEquals(app.getString(R.string.compressed), text(R.id.options_text));

        RuntimeEnvironment.setQualifiers("+land");
        // Getting the same instance back shows the activity was not recreated by the landscape
        // change, and the result panel stays up.
        controller.configurationChange();
        assertTrue(controller.get() == activity && !activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_panel).getVisibility());
    }

    /** A compression that fails shows "create failed" and closes the page. */
    @Test
    public void failedCompressionClosesThePage() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.gif");
        // Bytes written to fail decoding, so the compression reports failure.
        Files.write(broken.toPath(), "GIF89a?".getBytes());
        EditorOptions options = new EditorOptions();
        options.setRemovedFrames(Arrays.asList(0));

        open(options, broken);

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.create_failed), ShadowToast.getTextOfLatestToast());
    }

    /** A result that is not smaller explains why in the options panel. */
    @Test
    public void notSmallerResultExplainsWhy() throws Exception {
        EditorOptions options = new EditorOptions();
        // Scaling up by 2 makes the output larger than the input, so the not-compressed branch is
        // taken.
        options.setScale(2f);

        open(options, gif("in.gif", 3, 40, 30));

        assertEquals(app.getString(R.string.not_compressed), text(R.id.options_text));
        activity.findViewById(R.id.options_text).performClick();
        // The explanation joins the scale tip and the premium tip with a newline.
        assertEquals(app.getString(R.string.scale_tip) + "\n" + app.getString(R.string.premium_tip),
                text(R.id.options_message));
    }

    /** Save puts the GIF into the gallery and shows its path; share sends it on. */
    @Test
    public void saveShowsThePathAndShareSendsTheSavedGif() throws Exception {
        // Registers the media store under the "media" authority so the save and the later query go
        // through this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        open(new EditorOptions(), gif("in.gif", 3, 40, 30));
        // One coin lets Save go ahead without the reward dialog.
        AppController.instance.coinWallet.addCoins(1);

        activity.findViewById(R.id.save_button).performClick();
        // The share button turns visible only after the save completes, so it marks the end of the
        // background work.
        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);

        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "minigif");
        File saved = new File(text(R.id.path_text));
        assertEquals(pictures, saved.getParentFile());
        assertTrue(saved.length() > 0);
        assertEquals(app.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reading the _data column of the shared uri proves share sends the media store row of the
        // file just saved.
        try (Cursor cursor = app.getContentResolver().query(stream, new String[]{"_data"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(saved.getPath(), cursor.getString(0));
        }
    }

    /** A media store that takes no new rows. */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    /** When the media store refuses, the document picker is offered and its file written. */
    @Test
    public void refusedSaveOffersTheDocumentPicker() throws Exception {
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        File input = gif("in.gif", 3, 40, 30);
        open(new EditorOptions(), input);
        AppController.instance.coinWallet.addCoins(1);

        activity.findViewById(R.id.save_button).performClick();
        // Single-slot array so the lambda can store the found intent.
        Intent[] picker = {null};
        // Drains the for-result queue on each poll and ignores any intent other than the
        // create-document picker.
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_CREATE_DOCUMENT.equals(next.intent.getAction())) picker[0] = next.intent;
            return picker[0] != null;
        });
        assertEquals("image/gif", picker[0].getType());

        File chosen = new File(app.getExternalFilesDir(null), "chosen.gif");
        // Answers the picker with a file uri; the page then writes the GIF there.
        shadowOf(activity).receiveResult(picker[0], Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        waitFor(() -> chosen.length() > 0);
        // The chosen file ends up the size of the compressed result.
        assertEquals(text(R.id.current_size_text), new FileSizeFormatter().formatSize(chosen.length()));
    }

    /** Below Android 10 the write permission is asked for, the save resumes on grant, and share sends a content uri. */
    @Test
    public void oldAndroidAsksForStorageAndSavesOnGrant() throws Exception {
        open(new EditorOptions(), gif("in.gif", 3, 40, 30));
        AppController.instance.coinWallet.addCoins(1);
        // Lowered after open so only the save path runs as on Android 9.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);

        activity.findViewById(R.id.save_button).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // While the permission is pending nothing is saved, so share stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.share_button).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand with request code 2, after granting in the shadow so a
        // later permission check also passes.
        activity.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        File saved = new File(text(R.id.path_text));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "minigif"),
                saved.getParentFile());
        activity.findViewById(R.id.share_button).performClick();
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Even on this path the shared stream is a content uri, not a file uri.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** With no coin left a reward dialog appears, and the watched ad earns the save. */
    @Test
    public void noCoinLeftOffersARewardedAdThatEarnsTheSave() throws Exception {
        // No coin is added here, so Save must show the reward dialog instead of saving.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        open(new EditorOptions(), gif("in.gif", 3, 40, 30));

        activity.findViewById(R.id.save_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        // Accepting the dialog runs the rewarded ad; its reward pays for the save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> activity.findViewById(R.id.share_button).getVisibility() == View.VISIBLE);
        // Zero coins remain, so the earned coin was spent by the save.
        assertEquals(0, AppController.instance.coinWallet.getCoins());
    }

    /** The page shows a cached native ad, and leaving after a smaller result shows the interstitial. */
    @Test
    public void cachedAdShowsAndLeavingShowsTheInterstitial() throws Exception {
        awaitReady();
        // Makes log lines reach ShadowLog, which the final assertion reads.
        Logger2.enable();
        AppController.instance.prefs.setChargeCount(2);
        Robolectric.buildActivity(Activity.class).create();
        idle();
        // Loads the native ad before the page opens so the page finds it already loaded.
        AppController.instance.adManager.loadNative("done_page");
        idle();
        EditorOptions options = new EditorOptions();
        options.setQuality(0.3f);
        open(options, gif("in.gif", 4, 48, 48));
        // Two seconds of looper time let the page place the cached ad view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        FrameLayout ads = activity.findViewById(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);

        // The interstitial manager is read by reflection from the DonePage held in the activity's
        // donePage field.
        InterstitialManager interstitial = (InterstitialManager) getField(DonePage.class,
                getField(DoneActivity.class, activity, "donePage"), "interstitial");
        // a load is drawn at random (two chances in three): try until one has started
        for (int i = 0; i < 50 && !(Boolean) getField(InterstitialManager.class, interstitial, "isLoaded"); i++) {
            interstitial.loadInterstitial();
            idle();
        }
        // Leaving after a smaller result shows the interstitial, confirmed through the AdManager
        // log line.
        activity.onBackPressed();
        idle();
        assertTrue(ShadowLog.getLogsForTag("AdManager").stream()
                .anyMatch(item -> item.msg.equals("The InterstitialAd was shown.")));
    }
}
