/*
 * Runs GIF makes end to end through MiniGifManager and reads the results with GifDecoderImpl.
 * Events from the controller are copied into a list; a make is waited on until its last event is
 * no longer type 3, then type 1 means success with the output File as data and type 2 means
 * failure. The tests cover frame dropping with crop and scale, a very long GIF, a cancelled and
 * restarted make, text on frames, and broken or missing input.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.garrevo.minigif.bean.GifFileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.bus.BusEvent;
import app.model.EditorOptions;
import app.gif.GifDecoderImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest extends AppTestBase {

    /**
     * Shared by the listener and compress; compress clears it so only the current make's events
     * remain.
     */
    private final List<BusEvent> events = new ArrayList<>();

    private Context start() throws Exception {
        awaitReady();
        // Checked first, so a run without the optimizer fails here rather than in a make.
        assertTrue(AppController.instance.gifOptimizer.isAvailable());
        AppController.instance.addListener(new AppEventAdapter() {
            @Override
            public void onEvent(BusEvent event) {
                // Stores a new BusEvent with the same type and data rather than the passed object
                // itself.
                events.add(new BusEvent(event.type, event.data));
            }
        });
        return AppController.instance.getAppContext();
    }

    static GifFileBean bean(File file) {
        GifFileBean bean = new GifFileBean();
        bean.setPath(file.getPath());
        return bean;
    }

    static GifDecoderImpl decode(File file) {
        GifDecoderImpl decoder = new GifDecoderImpl();
        // The tests expect read to return 0 for a readable GIF.
        assertEquals(0, decoder.read(readBytes(file)));
        return decoder;
    }

    static byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a compression as the Done screen starts it and returns its last event. */
    private BusEvent compress(Context context, GifFileBean input, EditorOptions options) throws Exception {
        events.clear();
        new MiniGifManager(context).startCompression(input, options);
        // Polls up to 3000 times at 10 ms, about 30 s, while no event has come or the last is type
        // 3.
        for (int i = 0; i < 3000 && (events.isEmpty() || events.get(events.size() - 1).type == 3); i++) {
            Thread.sleep(10);
            idle();
        }
        // If no event came at all, this index is -1 and the call throws, failing the test.
        return events.get(events.size() - 1);
    }

    /** Frames dropped, crop, scale, fewer colours and lower quality, all through gifsicle. */
    @Test
    public void compressionDropsFramesCropsScalesAndShrinks() throws Exception {
        Context context = start();
        File input = TestGifs.make(new File(context.getCacheDir(), "in.gif"), 8, 64, 48);
        EditorOptions options = new EditorOptions();
        // Eight source frames less 1, 3 and 5 leaves 5: source frames 0, 2, 4, 6 and 7.
        options.setRemovedFrames(Arrays.asList(1, 3, 5));
        options.setCropRect(new RectF(0f, 0f, 0.5f, 1f));
        options.setScale(0.5f);
        options.setColorRatio(0.3f);
        options.setQuality(0.5f);
        options.setGifInfo(MiniGifManager.buildGifInfo(decode(input), 0));

        BusEvent done = compress(context, bean(input), options);

        assertEquals(3, events.get(0).type);
        assertEquals(1, done.type);
        File output = (File) done.data;
        assertTrue(output.length() < input.length());
        GifDecoderImpl decoder = decode(output);
        assertEquals(5, decoder.getFrameCount());
        // Width 64 cropped to half is 32, scaled by 0.5 is 16; height 48 scaled by 0.5 is 24.
        assertEquals(16, decoder.getWidth());
        assertEquals(24, decoder.getHeight());
        // the dropped frames' delays go to the next kept frame, again on a second make
        assertEquals(200, decoder.getDelay(1));
        assertEquals(200, decode((File) compress(context, bean(input), options).data).getDelay(1));
    }

    /** A long GIF, whose colour listing from gifsicle is more than a pipe holds, still shrinks. */
    @Test
    public void aLongGifCompresses() throws Exception {
        Context context = start();
        File input = TestGifs.make(new File(context.getCacheDir(), "long.gif"), 1200, 4, 4);

        assertEquals(1, compress(context, bean(input), new EditorOptions()).type);
    }

    /** A make cancelled and started again at once: the new one stays the running one. */
    @Test
    public void aRestartedMakeStaysTheRunningOne() throws Exception {
        Context context = start();
        File input = TestGifs.make(new File(context.getCacheDir(), "in.gif"), 4, 64, 48);
        // holds the shared worker, so the next make is still queued when it is cancelled
        new MiniGifManager(context).startCompression(bean(input), new EditorOptions());
        MiniGifManager manager = new MiniGifManager(context);
        manager.startCompression(bean(input), new EditorOptions());
        manager.cancelTask();
        manager.startCompression(bean(input), new EditorOptions());
        idle();
        try {
            // The restarted make is now running, so a further start on the same manager must throw
            // IllegalStateException.
            manager.startCompression(bean(input), new EditorOptions());
            fail("a second make ran beside the running one");
        } catch (IllegalStateException expected) {
        }
        // Waits, up to about 30 s, for two successes: the first manager's make and the restarted
        // one.
        for (int i = 0; i < 3000 && events.stream().filter(e -> e.type == 1).count() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** With text on, the frames are decoded, the text drawn on them and encoded again. */
    @Test
    public void textIsDrawnOnEveryFrameByTheJavaPath() throws Exception {
        Context context = start();
        File input = TestGifs.make(new File(context.getCacheDir(), "in.gif"), 4, 80, 60);
        EditorOptions options = new EditorOptions();
        options.setTextEnabled(true);
        options.setTitle("HELLO");
        options.setTextSize(40);
        options.setTextColor(0xFFFFFFFF);

        BusEvent done = compress(context, bean(input), options);

        assertEquals(1, done.type);
        GifDecoderImpl decoder = decode((File) done.data);
        assertEquals(4, decoder.getFrameCount());
        for (int f = 0; f < 4; f++) {
            decoder.advance();
            // More than 20 near-white pixels counts as text on that frame.
            assertTrue("white text on frame " + f, countWhite(decoder.getNextFrame()) > 20);
        }
        decoder = decode(input);
        decoder.advance();
        // The source frame has none, so the white in the output came from the text.
        assertEquals(0, countWhite(decoder.getNextFrame()));
    }

    private static int countWhite(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Red, green and blue are bits 16 to 23, 8 to 15 and 0 to 7; each must exceed 230,
                // so 0xFFFFFFFF with 255 in each counts, and 0xFFF0F0F0 with 240 counts too.
                if ((p >> 16 & 0xff) > 230 && (p >> 8 & 0xff) > 230 && (p & 0xff) > 230) count++;
            }
        }
        return count;
    }

    /** A GIF that cannot be read, or is missing, ends in "failed". */
    @Test
    public void unreadableGifFails() throws Exception {
        Context context = start();
        File broken = new File(context.getCacheDir(), "broken.gif");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // A real GIF89a header followed by text, so the file starts like a GIF but cannot be
            // decoded.
            out.write("GIF89a but not really".getBytes());
        }
        EditorOptions options = new EditorOptions();
        options.setRemovedFrames(Arrays.asList(0));
        assertEquals(2, compress(context, bean(broken), options).type);

        // A path with no file behind it also ends as type 2.
        assertEquals(2, compress(context, bean(new File(context.getCacheDir(), "missing.gif")), new EditorOptions()).type);
    }
}
