/*
 * Covers the activity that receives GIFs from other apps. A GIF uri arriving as VIEW data or as
 * SEND ClipData is copied into the cache's received folder and shown by ViewerActivity in
 * temporary mode. A missing uri, or one whose file is gone, ends in the load-failed toast.
 * sharedGif registers files in the media store provider, and open builds the activity and pumps
 * the main looper until the activity finishes itself. assertViewerOnCopyOf then reads the values
 * the activity handed over through the controller's cache.
 */
package com.garrevo.minigif.page.becall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.garrevo.minigif.bean.GifFileBean;
import com.garrevo.minigif.page.viewer.ViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import app.R;
import app.core.AppController;
import app.core.AppTestBase;
import app.core.TestGifs;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class OpenWithTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a media store row whose DATA column points at the file, and returns the new content
     * uri the activity will resolve.
     */
    private Uri sharedGif(File gif) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, gif.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private BeCallActivity open(Intent intent) throws Exception {
        // Every case, whether it succeeds or fails, is expected to end with the activity
        // finishing. Each of up to 300 rounds sleeps 10 ms for background work and advances the
        // main looper by 50 ms.
        BeCallActivity activity = Robolectric.buildActivity(BeCallActivity.class, intent).setup().get();
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** The viewer was opened in temporary mode on a copy of the given GIF. */
    private void assertViewerOnCopyOf(File gif) throws Exception {
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The hand-off values are read under play_image_temporary and play_image_files.
        assertEquals(Boolean.TRUE, AppController.instance.cache.take("play_image_temporary"));
        List<?> gifs = (List<?>) AppController.instance.cache.take("play_image_files");
        File copy = new File(((GifFileBean) gifs.get(0)).getPath());
        // The first bean's file must sit in cacheDir/received and match the source bytes, so the
        // viewer is given a copy rather than the shared file.
        assertEquals(new File(app.getCacheDir(), "received"), copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(copy.toPath()));
    }

    /** VIEW with a GIF's uri, and SEND with it in ClipData, open a temporary viewer on a copy; no uri, or a uri whose file is gone, fails. */
    @Test
    public void sentGifsOpenATemporaryViewerOnACopy() throws Exception {
        awaitReady();
        // The provider must be registered before sharedGif inserts, or the insert has nothing to
        // resolve to.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Two GIFs with different frame counts and sizes, so a mixed-up copy would not match byte
        // for byte.
        File first = TestGifs.make(new File(app.getExternalFilesDir(null), "one.gif"), 2, 20, 20);
        File second = TestGifs.make(new File(app.getExternalFilesDir(null), "two.gif"), 3, 30, 20);

        open(new Intent(Intent.ACTION_VIEW).setDataAndType(sharedGif(first), "image/gif"));
        assertViewerOnCopyOf(first);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/gif");
        // SEND carries the uri in ClipData rather than in the intent's data field.
        send.setClipData(ClipData.newRawUri(null, sharedGif(second)));
        open(send);
        assertViewerOnCopyOf(second);

        // VIEW with no data at all must fail with the load-failed toast.
        open(new Intent(Intent.ACTION_VIEW));
        assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());

        // The media store row is kept while its file is deleted, so the uri still resolves but
        // cannot be read.
        Uri gone = sharedGif(first);
        first.delete();
        // The toast record is cleared so the next assertion cannot pass on the toast from the
        // previous case.
        ShadowToast.reset();
        open(new Intent(Intent.ACTION_VIEW).setDataAndType(gone, "image/gif"));
        assertEquals(app.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
        // The failed open must not recreate a file at the deleted path.
        assertFalse(first.exists());
    }
}
