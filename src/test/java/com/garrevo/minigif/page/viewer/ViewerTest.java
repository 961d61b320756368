/*
 * Robolectric tests that launch the viewer with GIF beans and check its pager, labels, panels,
 * sharing, saving, exporting, editor launches and ad pages. open builds the beans, calls
 * ViewerActivity.start, takes the intent that call recorded on the shadow application, and replays
 * it through an ActivityController, leaving the activity and controller fields for the test to
 * work on. Tests read labels through text, and where work finishes later they poll with waitFor.
 * The gifs list is shared between a test and open, so a test can seed beans, such as a uri-only
 * one, before open fills the rest.
 */
package com.garrevo.minigif.page.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.makeminigif.MakeMiniGifActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.R;
import app.core.AppController;
import app.core.AppTestBase;
import app.core.TestGifs;
import app.util.FileSizeFormatter;
import mediastore.MediaStoreProvider;
import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ViewerActivity activity;
    private org.robolectric.android.controller.ActivityController<ViewerActivity> controller;
    /**
     * open only appends to this list, so beans a test adds first keep their places and the test
     * can index them afterwards.
     */
    private final ArrayList<GifFileBean> gifs = new ArrayList<>();

    /** Opens the viewer as the gallery does, on count GIFs (after those already in gifs) with the given one current. */
    private ViewerActivity open(int count, int current) throws Exception {
        awaitReady();
        // Starts at gifs.size() so seeded beans are kept: with one seeded bean and count 2, only
        // g1.gif is made.
        for (int i = gifs.size(); i < count; i++) {
            GifFileBean bean = new GifFileBean();
            // The last two arguments grow with i, and the dimension check depends on that: for i =
            // 2 they are 22 and 12, which the viewer must show as "22 × 12".
            bean.setPath(TestGifs.make(new File(app.getCacheDir(), "g" + i + ".gif"), 2, 20 + i, 10 + i).getPath());
            gifs.add(bean);
        }
        ViewerActivity.start(app, gifs, gifs.get(current));
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be found and clicked at once.
        controller = Robolectric.buildActivity(ViewerActivity.class, started).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Polls at most 300 times, sleeping 10 ms of real time and advancing the main looper 50 ms
        // per round. The final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Every GIF is a page; swiping updates counter, title, size and dimensions, which show on a phone; the counter jumps; a rotation keeps the page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void swipingUpdatesTheLabelsAndTheCounterJumps() throws Exception {
        open(3, 1);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        // The counter is one-based: current index 1 of 3 shows "2/3".
        assertEquals("2/3", text(R.id.page_counter));
        assertEquals("g1.gif", text(R.id.headerTitle));

        // Without smooth scrolling, the labels are expected to be updated as soon as the call
        // returns, with no idling in between.
        pager.setCurrentItem(2, false);
        assertEquals("3/3", text(R.id.page_counter));
        assertEquals("g2.gif", text(R.id.headerTitle));
        assertEquals(new FileSizeFormatter().formatSize(gifs.get(2).getFile().length()), text(R.id.size_text));
        assertEquals("22 × 12", text(R.id.date_text));
        // Widths are only known after layout, so the looper is idled before the size, dimension
        // and save button checks.
        idle();
        assertTrue(activity.findViewById(R.id.size_text).getWidth() > 0 && activity.findViewById(R.id.date_text).getWidth() > 0);
        assertTrue(activity.findViewById(R.id.save_button).getRight() <= activity.findViewById(R.id.insets_view).getWidth());

        // From the last page a click on the counter goes to the first, and from the first the next
        // click goes back to the last.
        activity.findViewById(R.id.page_counter).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/3", text(R.id.page_counter));
        activity.findViewById(R.id.page_counter).performClick();
        assertEquals(2, pager.getCurrentItem());

        // "+land" adds landscape to the current qualifiers. The same instance afterwards means the
        // activity took the change without being recreated, and it still shows page 3.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertTrue(controller.get() == activity && !activity.isFinishing());
        assertEquals("3/3", text(R.id.page_counter));
    }

    /** Info shows the path panel; its action shares the GIF file as a content uri; back closes the panel first. */
    @Test
    public void infoPanelSharesAndBackClosesItFirst() throws Exception {
        open(2, 0);
        activity.findViewById(R.id.info_button).performClick();
        assertEquals(gifs.get(0).getPath(), text(R.id.fileNameText));

        activity.findViewById(R.id.actionButton).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share goes out wrapped in a chooser, so the send intent and its stream are read out
        // of the chooser's extras.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver checks that the uri resolves to the same bytes as
        // the GIF file.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertTrue(java.util.Arrays.equals(Files.readAllBytes(gifs.get(0).getFile().toPath()), in.readAllBytes()));
        }

        activity.findViewById(R.id.info_button).performClick();
        // The first back must only close the panel and leave the activity running; the second back
        // finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** On a GIF the picker gave (a uri only), save copies it into the gallery (and the saved event closes the viewer); export writes a picked file. */
    @Test
    public void saveCopiesToTheGalleryAndExportWritesThePickedFile() throws Exception {
        // Registers the media provider under the "media" authority, so saving into the gallery has
        // a provider to write through.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File picked = TestGifs.make(new File(app.getExternalFilesDir(null), "picked.gif"), 2, 30, 20);
        GifFileBean bean = new GifFileBean();
        // This bean gets only a DocumentFile from a FileProvider uri and no path, as a picked GIF
        // would.
        bean.setGif(DocumentFile.fromSingleUri(app, FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", picked)));
        gifs.add(bean);
        // The seeded bean stays at index 0, and open adds only g1.gif after it.
        open(2, 0);

        activity.findViewById(R.id.export_button).performClick();
        ShadowActivity.IntentForResult picker = null;
        // Looks through up to five started-for-result intents and skips any that is not a
        // create-document request.
        for (int i = 0; i < 5 && picker == null; i++) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && Intent.ACTION_CREATE_DOCUMENT.equals(next.intent.getAction())) picker = next;
        }
        assertEquals("image/gif", picker.intent.getType());
        File chosen = new File(app.getExternalFilesDir(null), "exported.gif");
        // Answers the picker with a file uri. The copy is awaited by file length, because it
        // finishes after this call returns.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        waitFor(() -> chosen.length() == picked.length());

        activity.findViewById(R.id.save_button).performClick();
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "minigif");
        // The viewer closes itself when the saved event arrives, so its finishing marks that the
        // save is done. Pictures/minigif must then hold exactly one file, with the picked GIF's
        // bytes.
        waitFor(activity::isFinishing);
        File[] saved = gallery.listFiles();
        assertEquals(1, saved.length);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(saved[0].toPath())));
    }

    /** The header icon and a tap on the photo open the editor on the current GIF. */
    @Test
    public void headerIconAndPhotoTapOpenTheEditor() throws Exception {
        open(2, 1);
        activity.findViewById(R.id.closeImage).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeMiniGifActivity.class.getName(), editor.getComponent().getClassName());
        // Compares by identity: the editor must receive the current bean object itself through the
        // cache key.
        assertTrue(AppController.instance.cache.take("extra_key_gif_file_bean") == gifs.get(1));

        ViewPager2 pager = activity.findViewById(R.id.pager);
        // The page's PhotoView appears only after the pager lays out and binds the page, so it is
        // polled for.
        waitFor(() -> findPhoto(pager) != null);
        PhotoView photo = findPhoto(pager);
        // Calls the tap listener directly at the centre of the photo rather than simulating touch
        // events.
        photo.getOnPhotoTapListener().onPhotoTap(photo, 0.5f, 0.5f);
        editor = shadowOf(app).getNextStartedActivity();
        assertEquals(MakeMiniGifActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(AppController.instance.cache.take("extra_key_gif_file_bean") == gifs.get(1));
    }

    /**
     * Depth-first search in child order that returns the first PhotoView whose isShown() is true.
     * A PhotoView that is hidden, or has a hidden ancestor, is skipped.
     */
    private static PhotoView findPhoto(View view) {
        if (view instanceof PhotoView && view.isShown()) return (PhotoView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PhotoView found = findPhoto(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ads that load while swiping become pages at least 13 apart, three at most. */
    @Test
    public void adsBecomePagesAtLeastThirteenApartThreeAtMost() throws Exception {
        open(60, 0);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // Advances the main looper 3 s so that posted work, such as ad loads, can answer before
        // the swiping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The item count is read again on each round because ad pages inserted during the swipe
        // make it grow.
        for (int position = 1; position < pager.getAdapter().getItemCount(); position++) {
            pager.setCurrentItem(position, false);
            idle();
        }
        java.util.List<Integer> ads = new ArrayList<>();
        // Ad pages are found by their header title, which equals the no_name string.
        String adTitle = app.getString(R.string.no_name);
        for (int position = 0; position < pager.getAdapter().getItemCount(); position++) {
            pager.setCurrentItem(position, false);
            if (text(R.id.headerTitle).equals(adTitle)) ads.add(position);
        }
        assertEquals(3, ads.size());
        for (int i = 1; i < ads.size(); i++) assertTrue(ads.toString(), ads.get(i) - ads.get(i - 1) >= 13);
        // 60 GIF pages plus the 3 ads give 63 items.
        assertEquals(63, pager.getAdapter().getItemCount());
    }
}
