/*
 * Exercises the save path and the gifsicle-backed GifOptimizer. The save path copies a made GIF
 * into the public pictures folder through the media store and then announces it on the event bus.
 * The optimizer covers frame extraction, lossy preview compression, cropping and resizing. Source
 * GIFs come from TestGifs and are read back with EngineTest helpers. Every optimize call writes to
 * the same out.gif beside its source, so each call replaces the previous output. assertSize
 * decodes a result and checks its width and height.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.RectF;
import android.os.Environment;
import android.provider.MediaStore;

import com.garrevo.minigif.bean.GifFileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.bus.BusEvent;
import app.model.EditorOptions;
import app.model.GifBeanSelection;
import app.gif.GifDecoderImpl;
import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SaveAndPreviewTest extends AppTestBase {

    /** A made GIF goes into Pictures/minigif through the media store; publishing posts 6. */
    @Test
    public void savedGifGoesToTheGalleryAndIsPublished() throws Exception {
        awaitReady();
        // Registers the media store provider under the "media" authority so that saveToStorage's
        // insert and the later query by content uri both reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Context context = AppController.instance.getAppContext();
        // A 3-frame, 20×20 GIF in the app's private files folder is the source to be saved.
        File made = TestGifs.make(new File(context.getFilesDir(), "minigif.mini"), 3, 20, 20);
        List<BusEvent> events = new ArrayList<>();
        // Records every bus event posted after this point, so the publish event can be read as the
        // first one.
        AppController.instance.addListener(new AppEventAdapter() {
            @Override
            public void onEvent(BusEvent event) {
                events.add(event);
            }
        });

        GifBeanSelection selection = MiniGifManager.saveToStorage(context, EngineTest.bean(made));

        assertTrue(selection.hasSelectedBean());
        GifFileBean saved = selection.getSelectedBean();
        File savedFile = new File(saved.getPath());
        // The saved file must sit directly in Pictures/minigif under the public external storage.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "minigif"),
                savedFile.getParentFile());
        // Its bytes must equal the source byte for byte, so saving copies the file and does not
        // re-encode it.
        assertArrayEquals(EngineTest.readBytes(made), EngineTest.readBytes(savedFile));
        // The media store row for the saved bean must have its pending flag cleared (0) and carry
        // the image/gif MIME type.
        try (Cursor cursor = context.getContentResolver().query(saved.getContentUri(),
                new String[]{MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
            assertEquals("image/gif", cursor.getString(1));
        }

        MiniGifManager.publishSavedGif(context, saved);
        // Publishing is delivered through the main looper, so it is drained before reading the
        // events; the event's data must be the same bean instance that was passed in.
        idle();
        assertEquals(6, events.get(0).type);
        assertSame(saved, events.get(0).data);
    }

    /** Gifsicle cuts one frame out and re-encodes it lossily for the settings preview. */
    @Test
    public void previewFrameIsExtractedAndCompressed() throws Exception {
        awaitReady();
        Context context = AppController.instance.getAppContext();
        GifOptimizer optimizer = AppController.instance.gifOptimizer;
        // The source has 5 frames at 40×30, so frame index 2 lies inside it.
        File source = TestGifs.make(new File(context.getCacheDir(), "src.gif"), 5, 40, 30);
        File frame = new File(context.getCacheDir(), "frame.gif");
        File preview = new File(context.getCacheDir(), "frame_cq.gif");
        EditorOptions options = new EditorOptions();
        options.setColorRatio(0.2f);
        options.setQuality(0.3f);

        // extractFrame writes a single frame to frame.gif; lossyCompress then reads that file and
        // writes preview with color ratio 0.2 and quality 0.3.
        assertTrue(optimizer.extractFrame(source, frame, 2));
        assertTrue(optimizer.lossyCompress(frame, preview, options));

        GifDecoderImpl decoder = EngineTest.decode(preview);
        // The preview must decode to exactly one frame and keep the source's 40-pixel width.
        assertEquals(1, decoder.getFrameCount());
        assertEquals(40, decoder.getWidth());
        // A source file that does not exist must make extractFrame return false rather than throw.
        assertFalse(optimizer.extractFrame(new File(context.getCacheDir(), "none.gif"), frame, 0));
    }

    /** Crop only when asked and valid; an explicit size wins over the scale; lower quality, smaller file. */
    @Test
    public void optimizerArgumentRules() throws Exception {
        awaitReady();
        Context context = AppController.instance.getAppContext();
        GifOptimizer optimizer = AppController.instance.gifOptimizer;
        // A 4-frame, 60×40 source is shared by all the cases below.
        File source = TestGifs.make(new File(context.getCacheDir(), "src.gif"), 4, 60, 40);

        EditorOptions cropped = new EditorOptions();
        // The crop rect is given in fractions of the image: the right half and the top half. With
        // crop on, 60×40 becomes 30×20; with crop off, the rect is ignored and 60×40 comes out.
        cropped.setCropRect(new RectF(0.5f, 0f, 1f, 0.5f));
        cropped.setWidth(60);
        cropped.setHeight(40);
        assertSize(optimize(optimizer, source, cropped, false, false), 60, 40);
        assertSize(optimize(optimizer, source, cropped, true, false), 30, 20);
        // A zero-area rect counts as invalid, so even with crop on the output stays 60×40.
        cropped.setCropRect(new RectF(0.5f, 0.5f, 0.5f, 0.5f));
        assertSize(optimize(optimizer, source, cropped, true, false), 60, 40);

        EditorOptions sized = new EditorOptions();
        sized.setScale(0.5f);
        // With resize on, the explicit 20×10 wins over the 0.5 scale. Once resize is switched off,
        // the scale halves 60×40 to 30×20.
        sized.setResize(true, 20, 10);
        assertSize(optimize(optimizer, source, sized, false, true), 20, 10);
        sized.setResize(false, 0, 0);
        assertSize(optimize(optimizer, source, sized, false, true), 30, 20);

        EditorOptions best = new EditorOptions();
        best.setQuality(1f);
        EditorOptions low = new EditorOptions();
        low.setQuality(0.2f);
        // The same source is encoded at quality 1 and at quality 0.2; the second file must be
        // strictly smaller in bytes.
        long bestSize = optimize(optimizer, source, best, false, false).length();
        assertTrue(optimize(optimizer, source, low, false, false).length() < bestSize);
    }

    private static File optimize(GifOptimizer optimizer, File source, EditorOptions options, boolean crop, boolean resize) {
        File output = new File(source.getParentFile(), "out.gif");
        // The previous output is deleted first, so a file left by an earlier call cannot pass as
        // this call's result.
        output.delete();
        GifOptimizer.OptimizeRequest request = new GifOptimizer.OptimizeRequest(source, output);
        request.settings = options;
        request.crop = crop;
        request.resize = resize;
        // Each call must report success and give a non-null preferred file, which is what the size
        // checks decode.
        GifOptimizer.OptimizeResult result = optimizer.optimizeGif(request);
        assertTrue(result.succeeded);
        assertNotNull(result.getPreferredFile());
        return result.getPreferredFile();
    }

    private static void assertSize(File gif, int width, int height) {
        GifDecoderImpl decoder = EngineTest.decode(gif);
        assertEquals(width, decoder.getWidth());
        assertEquals(height, decoder.getHeight());
    }
}
