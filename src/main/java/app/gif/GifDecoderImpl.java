package app.gif;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF decoder over Glide's StandardGifDecoder, with the frames' bitmaps taken from a pool that the
 * app shares and empties when memory runs low.
 */
public class GifDecoderImpl extends StandardGifDecoder implements GifDecoder {

    private static LruBitmapPool bitmapPool = new LruBitmapPool(4 * 1024 * 1024);

    /** Disposal method of each frame, as its graphic control extension gives it. */
    private final List<Integer> disposals = new ArrayList<>();

    private AsyncTask frameCallback;

    public GifDecoderImpl() {
        super(new GifBitmapProvider(bitmapPool));
        setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
    }

    /** Sizes the shared bitmap pool for this device: an eighth of the app's memory class. */
    public static void init(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = manager != null ? manager.getMemoryClass() : 32;
        bitmapPool = new LruBitmapPool(memoryClass * 1024L * 1024L / 8);
    }

    public static void releaseMemory() {
        bitmapPool.clearMemory();
    }

    @Override
    public synchronized int read(byte[] data) {
        readDisposals(data);
        return super.read(data);
    }

    public int read(ByteBuffer data) {
        ByteBuffer copy = data.asReadOnlyBuffer();
        copy.rewind();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return read(bytes);
    }

    /** The task that decodes with this decoder: once it is cancelled, no frame is drawn. */
    public void setFrameCallback(AsyncTask task) {
        frameCallback = task;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        if (frameCallback != null && frameCallback.isCancelled()) return null;
        return super.getNextFrame();
    }

    /** Disposal method of the current frame (0 unspecified, 1 keep, 2 background, 3 previous). */
    public int getDisposal() {
        int index = getCurrentFrameIndex();
        return index >= 0 && index < disposals.size() ? disposals.get(index) : 0;
    }

    /** Walks the GIF's blocks and notes the disposal method that each image is given. */
    private void readDisposals(byte[] data) {
        disposals.clear();
        if (data == null || data.length < 13) return;
        int pos = 13;
        if ((data[10] & 0x80) != 0) pos += 3 * (1 << ((data[10] & 7) + 1));
        int disposal = 0;
        while (pos < data.length) {
            int block = data[pos++] & 0xff;
            if (block == 0x21 && pos < data.length) {
                int label = data[pos++] & 0xff;
                if (label == 0xf9 && pos + 1 < data.length) disposal = (data[pos + 1] >> 2) & 7;
                pos = skipSubBlocks(data, pos);
            } else if (block == 0x2c && pos + 9 <= data.length) {
                int packed = data[pos + 8] & 0xff;
                pos += 9;
                if ((packed & 0x80) != 0) pos += 3 * (1 << ((packed & 7) + 1));
                pos = skipSubBlocks(data, pos + 1);
                disposals.add(disposal);
                disposal = 0;
            } else {
                return;
            }
        }
    }

    private static int skipSubBlocks(byte[] data, int pos) {
        while (pos < data.length) {
            int size = data[pos++] & 0xff;
            if (size == 0) break;
            pos += size;
        }
        return pos;
    }
}
