/*
 * Checks the app's start: the manifest Application is MiniGifApp, the controller's services exist
 * before start-up ends, and onReady reaches a listener exactly once. It also checks that both
 * memory callbacks empty the GifDecoderImpl bitmap pool, reached by reflection.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.garrevo.minigif.core.MiniGifApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gif.GifDecoderImpl;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    /** The Application from the manifest starts the services; start-up ends with onReady. */
    @Test
    public void applicationStartsServicesAndReportsReady() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MiniGifApp);
        AppController controller = AppController.instance;
        assertNotNull(controller.getAppContext());
        assertNotNull(controller.prefs);
        assertNotNull(controller.coinWallet);
        assertNotNull(controller.proUpgrade);
        assertNotNull(controller.adManager);
        assertNotNull(controller.storagePermission);
        assertNotNull(controller.sessionTracker);
        // A one-element array lets the anonymous listener raise a count the test can read.
        final int[] ready = {0};
        controller.addListener(new AppEventAdapter() {
            @Override
            public void onReady() {
                ready[0]++;
            }
        });
        // Not yet initialized here, so the listener was added in time to see onReady.
        assertFalse(controller.isInitialized());

        awaitReady();

        assertEquals(1, ready[0]);
    }

    /** Memory warnings to the Application empty the decoders' shared bitmap pool. */
    @Test
    public void memoryWarningsReleaseDecoderMemory() throws Exception {
        MiniGifApp app = (MiniGifApp) RuntimeEnvironment.getApplication();
        // Null target because bitmapPool is a static field, shared by all decoders.
        LruBitmapPool pool = (LruBitmapPool) getField(GifDecoderImpl.class, null, "bitmapPool");

        pool.put(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // A 16 by 16 ARGB_8888 bitmap is 16 × 16 × 4 = 1024 bytes, so the pool is no longer empty.
        assertTrue(pool.getCurrentSize() > 0);
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(0, pool.getCurrentSize());

        // Refilled so the onLowMemory check does not pass on the earlier clear.
        pool.put(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        app.onLowMemory();
        assertEquals(0, pool.getCurrentSize());
    }
}
