/*
 * Launches ChooseGifActivity the way Android starts the MAIN/LAUNCHER entry, then checks its two
 * tabs. The gallery grid is fed from the media store and has pick, browse, delete and ad cells.
 * The files tab walks folders from the storage root. storeGifs writes GIFs into Pictures and
 * records them in stored in creation order. launch fixes the controller's Random and keeps both
 * the activity and its controller, which the helpers and later steps use. waitFor pumps the main
 * looper until a condition holds. Tests that change Build.VERSION.SDK_INT rely on restoreSdk to
 * put back the value captured when the test instance was created.
 */
package com.garrevo.minigif.page.choosegif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.viewer.ViewerActivity;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import app.R;
import app.bus.BusEvent;
import app.core.AppController;
import app.core.AppEventAdapter;
import app.core.AppTestBase;
import app.core.TestGifs;
import app.gallery.FileGifFragment;
import app.gallery.GalleryGifFragment;
import storage.FileOps;
import app.util.FileSizeFormatter;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so this captures SDK_INT before that test
     * changes it.
     */
    private final int savedSdk = Build.VERSION.SDK_INT;
    /**
     * Holds files in creation order across storeGifs calls, so stored.get(i) is the i-th GIF
     * stored in this test.
     */
    private final List<File> stored = new ArrayList<>();
    private ChooseGifActivity activity;
    private org.robolectric.android.controller.ActivityController<ChooseGifActivity> controller;

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", savedSdk);
    }

    /** Puts count GIFs into the media store, as the device's gallery holds them. */
    private List<Uri> storeGifs(int count, String prefix) throws Exception {
        List<Uri> uris = new ArrayList<>();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        for (int i = 0; i < count; i++) {
            // GIF i is (30+i)×20 and is dated 1,000,000·(i+1) ms, so higher indices are newer.
            // With three GIFs, index 2 is the newest and 32 pixels wide.
            File gif = TestGifs.make(new File(dir, prefix + i + ".gif"), 2, 30 + i, 20);
            gif.setLastModified(1_000_000L * (i + 1));
            stored.add(gif);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, gif.getPath());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
            uris.add(app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        return uris;
    }

    /** Starts the app's MAIN/LAUNCHER activity, as Android does; the grid's coin flip for ads comes out as given. */
    private ChooseGifActivity launch(boolean adsInGrid) throws Exception {
        awaitReady();
        // The grid's ad decision comes from this Random, so nextBoolean always returns adsInGrid.
        AppController.instance.random = new Random() {
            @Override
            public boolean nextBoolean() {
                return adsInGrid;
            }
        };
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent through the package manager shows that the manifest makes
        // ChooseGifActivity the first match.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(ChooseGifActivity.class.getName(), found.get(0).activityInfo.name);
        controller = Robolectric.buildActivity(ChooseGifActivity.class, main).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Each of up to 300 rounds sleeps 10 ms for background threads and advances the main
        // looper by 50 ms. The final assert fails if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private GridView grid() {
        return activity.findViewById(R.id.grid_view);
    }

    private View cell(int position) {
        // No convertView is passed, so each call builds a fresh cell from the adapter's current
        // data.
        return grid().getAdapter().getView(position, null, grid());
    }

    private ShadowActivity.IntentForResult nextRequest(String action) {
        // Looks at up to five started-for-result intents and returns the first with the wanted
        // action; any others are discarded.
        for (int i = 0; i < 5; i++) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && action.equals(next.intent.getAction())) return next;
        }
        throw new AssertionError("no " + action);
    }

    /** The launcher opens on the gallery, which lists the media store's GIFs with size and dimensions. */
    @Test
    public void opensOnTheGalleryWithTheMediaStoresGifs() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storeGifs(3, "g");
        launch(false);

        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.choose_pager)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_gallery).isSelected());
        // 3 GIFs plus the pick and browse cells make 5, with the two action cells after the GIFs
        // at positions 3 and 4.
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 5);
        // Cell 0 is the newest GIF, stored.get(2), which is 32 pixels wide, hence "32 × 20" once
        // its text has loaded.
        View newest = cell(0);
        waitFor(() -> ((TextView) cell(0).findViewById(R.id.name_text)).getText().length() > 0);
        assertEquals(new FileSizeFormatter().formatSize(stored.get(2).length()),
                ((TextView) newest.findViewById(R.id.size_text)).getText().toString());
        assertEquals("32 × 20", ((TextView) cell(0).findViewById(R.id.name_text)).getText().toString());
        assertEquals(app.getString(R.string.pick_gif), ((TextView) cell(3).findViewById(R.id.action_label)).getText().toString());
        assertEquals(app.getString(R.string.browse_gif), ((TextView) cell(4).findViewById(R.id.action_label)).getText().toString());
    }

    /** GIFs from the photo picker and from the document picker join the grid. */
    @Test
    public void pickedGifsJoinTheGrid() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storeGifs(1, "g");
        launch(false);
        // 1 GIF plus 2 action cells make 3.
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 3);
        // These two GIFs are stored after the gallery loaded, so they only join the grid through
        // the pickers; read permission is granted as a picker would grant it.
        List<Uri> picked = storeGifs(2, "p");
        for (Uri uri : picked) app.grantUriPermission(app.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // With one GIF, cell 1 is the pick action. The photo-picker result carries the uri in
        // ClipData and grows the grid from 3 to 4 cells.
        grid().performItemClick(cell(1), 1, 1);
        ShadowActivity.IntentForResult photoPicker = nextRequest(MediaStore.ACTION_PICK_IMAGES);
        Intent photos = new Intent();
        ClipData clip = ClipData.newRawUri(null, picked.get(0));
        photos.setClipData(clip);
        shadowOf(activity).receiveResult(photoPicker.intent, Activity.RESULT_OK, photos);
        idle();
        assertEquals(4, grid().getAdapter().getCount());

        // After that insert, browse has moved to position 3. Its document-picker result carries
        // the uri as data and grows the grid to 5.
        grid().performItemClick(cell(3), 3, 3);
        ShadowActivity.IntentForResult documents = nextRequest(Intent.ACTION_OPEN_DOCUMENT);
        assertEquals("image/gif", documents.intent.getType());
        shadowOf(activity).receiveResult(documents.intent, Activity.RESULT_OK, new Intent().setData(picked.get(1)));
        idle();
        assertEquals(5, grid().getAdapter().getCount());
    }

    /** A long press shows the path; delete takes the GIF off the grid, deletes or asks the system, and posts 7. */
    @Test
    public void longPressShowsThePathAndDeleteRemovesTheGif() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storeGifs(2, "g");
        launch(false);
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() == 4);
        // Records the type of each bus event posted after this point.
        List<Integer> events = new ArrayList<>();
        AppController.instance.addListener(new AppEventAdapter() {
            @Override
            public void onEvent(BusEvent event) {
                events.add(event.type);
            }
        });

        // Cell 0 is the newest GIF, stored.get(1), so the long press must show its path and a
        // delete button.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), cell(0), 0, 0);
        assertEquals(stored.get(1).getPath(), ((TextView) activity.findViewById(R.id.fileNameText)).getText().toString());
        assertEquals(app.getString(R.string.delete), ((TextView) activity.findViewById(R.id.actionButton)).getText().toString());
        activity.findViewById(R.id.actionButton).performClick();
        // The grid drops the cell at once (4 to 3). At the runner's SDK level the file still
        // exists and a confirm-delete request is started instead.
        assertEquals(3, grid().getAdapter().getCount());
        waitFor(() -> events.contains(7));
        Intent confirm = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStoreProvider.ACTION_CONFIRM_DELETE, confirm.getAction());
        assertTrue(stored.get(1).exists());

        // With SDK_INT forced to 29, the same steps on the remaining GIF, stored.get(0), delete
        // its file directly, and the grid goes from 3 to 2.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        grid().getOnItemLongClickListener().onItemLongClick(grid(), cell(0), 0, 0);
        activity.findViewById(R.id.actionButton).performClick();
        waitFor(() -> !stored.get(0).exists());
        assertEquals(2, grid().getAdapter().getCount());
    }

    /** The files tab lists folders and GIFs, goes in and up, reopens at the last folder, opens the viewer, and shows an ad in a near-empty folder. */
    @Test
    public void filesTabBrowsesFoldersAndOpensTheViewer() throws Exception {
        // the storage root that the files tab lists
        File root = new File((String) getField(FileGifFragment.class, null, "externalRoot"));
        // Gifs is rebuilt from scratch with two GIFs, a subfolder holding one GIF, a hidden folder
        // and a text file. Only Sub, a.gif and b.gif are expected in the listing, folder first.
        File gifs = new File(root, "Gifs");
        FileOps.deleteRecursively(gifs);
        TestGifs.make(new File(gifs, "a.gif"), 2, 20, 20);
        TestGifs.make(new File(gifs, "b.gif"), 2, 24, 20);
        TestGifs.make(new File(gifs, "Sub/c.gif"), 2, 20, 20);
        new File(gifs, ".hidden").mkdirs();
        new File(gifs, "notes.txt").createNewFile();
        launch(false);
        activity.findViewById(R.id.tab_files).performClick();
        idle();
        ListView list = activity.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);

        // more than one volume: the top level lists them
        int internal = names(list).indexOf("Internal");
        // Enters the Internal volume and then Gifs; the path text must then read "Gifs".
        list.performItemClick(null, internal, internal);
        int gifsRow = names(list).indexOf("Gifs");
        list.performItemClick(null, gifsRow, gifsRow);
        assertEquals(List.of("Sub", "a.gif", "b.gif").size(), list.getAdapter().getCount());
        assertEquals("Sub", names(list).get(0));
        assertEquals("Gifs", ((TextView) activity.findViewById(R.id.path_text)).getText().toString());

        // A saved or deleted GIF relists the open folder once, when the screen comes back
        Adapter listed = list.getAdapter();
        // After event 7 with a bean for a.gif, the first resume installs a new adapter. The second
        // resume keeps that adapter, so the pending relist is used up once.
        AppController.instance.post(new BusEvent(7, gifBean(new File(gifs, "a.gif"))));
        controller.pause().resume();
        Adapter relisted = list.getAdapter();
        assertNotSame(listed, relisted);
        controller.pause().resume();
        assertSame(relisted, list.getAdapter());

        int b = names(list).indexOf("b.gif");
        // Tapping b.gif hands the viewer both GIFs in the folder, with b.gif as the current one.
        list.performItemClick(null, b, b);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, ((List<?>) AppController.instance.cache.take("play_image_files")).size());
        assertEquals(new File(gifs, "b.gif").getPath(), ((GifFileBean) AppController.instance.cache.take("play_image_current")).getPath());

        // A folder with two entries or fewer shows an ad
        int sub = names(list).indexOf("Sub");
        // Sub holds a single entry, so the ad container must show a NativeAdView; going up one
        // level hides it again.
        list.performItemClick(null, sub, sub);
        idle();
        android.widget.FrameLayout ad = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildAt(0) instanceof NativeAdView);
        activity.findViewById(R.id.parent_text).performClick();
        assertEquals(View.GONE, ad.getVisibility());

        // A second parent click leaves Gifs for the volume's top level, which must list Gifs
        // again; clicking it re-enters the folder.
        activity.findViewById(R.id.parent_text).performClick();
        assertTrue(names(list).contains("Gifs"));
        list.performItemClick(null, names(list).indexOf("Gifs"), 0);

        // The activity is destroyed and launched again; the files tab must reopen at Gifs, the
        // last folder visited.
        controller.pause().stop().destroy();
        launch(false);
        activity.findViewById(R.id.tab_files).performClick();
        idle();
        ListView reopened = activity.findViewById(R.id.list_view);
        waitFor(() -> reopened.getAdapter() != null);
        assertEquals("Gifs", ((TextView) activity.findViewById(R.id.path_text)).getText().toString());
    }

    /**
     * A bean with only its path set is enough for the event posted to the bus.
     */
    private static GifFileBean gifBean(File file) {
        GifFileBean bean = new GifFileBean();
        bean.setPath(file.getPath());
        return bean;
    }

    /** The gallery's view is rebuilt while a listing runs: the next listing still fills the grid, and Browse still opens the document picker. */
    @Test
    public void galleryWorksAfterItsViewIsRebuilt() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storeGifs(1, "g");
        awaitReady();
        CountDownLatch hold = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until hold is released, so work queued there during
        // launch cannot finish before the gallery fragment is detached.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        launch(false);
        Fragment gallery = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryGifFragment).findFirst().get();
        FragmentManager fragments = gallery.getParentFragmentManager();
        // Detaches the fragment synchronously, releases the executor, and lets 300 ms pass so the
        // held work finishes while there is no view; the fragment is then reattached.
        fragments.beginTransaction().detach(gallery).commitNow();
        hold.countDown();
        idleFor(300);
        fragments.beginTransaction().attach(gallery).commitNow();
        // Event 7 and a resume trigger the next listing. The reattached grid must show 1 GIF plus
        // 2 action cells, and cell 2 (browse) must still open the document picker.
        AppController.instance.post(new BusEvent(7, gifBean(stored.get(0))));
        controller.pause().resume();

        GridView grid = gallery.requireView().findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 2, 2);
        nextRequest(Intent.ACTION_OPEN_DOCUMENT);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // Every adapter item is expected to be a File; its name is what the lookups by indexOf
        // compare.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((File) adapter.getItem(i)).getName());
        return names;
    }

    /** A tapped gallery GIF opens the viewer on it; a loaded native ad is spliced into the grid. */
    @Test
    public void galleryOpensTheViewerAndSplicesInAnAd() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        storeGifs(6, "g");
        // Ads are forced on; 6 GIFs plus 2 action cells give at least 8 cells before any ad
        // arrives.
        launch(true);
        waitFor(() -> grid().getAdapter() != null && grid().getAdapter().getCount() >= 8);

        // Cell 1 is the second newest GIF, stored.get(4); the viewer receives all 6 gallery GIFs.
        grid().performItemClick(cell(1), 1, 1);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(stored.get(4).getPath(), ((GifFileBean) AppController.instance.cache.take("play_image_current")).getPath());
        assertEquals(6, ((List<?>) AppController.instance.cache.take("play_image_files")).size());

        // The ad arrives later, raising the count to 9 and taking position 4.
        waitFor(() -> grid().getAdapter().getCount() == 9);
        assertTrue(cell(4) instanceof NativeAdView);

        // a second ad: a cell recycled from the first shows the second
        AppController.instance.adManager.loadNative("gallery_grid");
        // A second native load must raise the count to 10.
        waitFor(() -> grid().getAdapter().getCount() == 10);
        View second = grid().getAdapter().getView(7, cell(4), grid());
        assertTrue(second instanceof NativeAdView);
        assertNotSame(cell(4), second);
    }
}
