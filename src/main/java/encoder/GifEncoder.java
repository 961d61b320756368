package encoder;

import android.graphics.Bitmap;

import com.squareup.gifencoder.DisposalMethod;
import com.squareup.gifencoder.FloydSteinbergDitherer;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.MedianCutQuantizer;
import com.squareup.gifencoder.NearestColorDitherer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Writes an animated GIF frame by frame: set the size and the repeat count, start with the
 * output path, then set each frame's delay and disposal before adding it, and finish.
 * The encoding itself is com.squareup.gifencoder's.
 */
public class GifEncoder {

    private int width;
    private int height;
    private int repeat = 0;
    private int quality = 10;
    private int delay = 0;
    private int disposal = 0;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;
    private boolean failed = false;

    /** 1 (best colours, dithered) to 30 (plain nearest colours). */
    public void setQuality(int quality) {
        this.quality = Math.max(1, Math.min(30, quality));
    }

    /** How often the animation repeats: 0 for ever. */
    public void setRepeat(int repeat) {
        this.repeat = Math.max(0, repeat);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Delay of the next frame, in ms. */
    public void setDelay(int delay) {
        this.delay = delay;
    }

    /** Disposal method of the next frame, as a GIF gives it (0 to 3). */
    public void setDisposal(int disposal) {
        this.disposal = disposal;
    }

    public boolean start(String path) {
        try {
            out = new BufferedOutputStream(new FileOutputStream(path));
            return true;
        } catch (IOException e) {
            Logger2.logException(e);
            failed = true;
            return false;
        }
    }

    public boolean addFrame(Bitmap frame) {
        if (out == null || failed || frame == null) return false;
        try {
            if (encoder == null) encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, repeat);
            int frameWidth = Math.min(width, frame.getWidth());
            int frameHeight = Math.min(height, frame.getHeight());
            int[] pixels = new int[frameWidth * frameHeight];
            frame.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
            ImageOptions options = new ImageOptions()
                    .setColorQuantizer(MedianCutQuantizer.INSTANCE)
                    .setDitherer(quality <= 10 ? FloydSteinbergDitherer.INSTANCE : NearestColorDitherer.INSTANCE)
                    .setDisposalMethod(DisposalMethod.values()[Math.max(0, Math.min(3, disposal))])
                    .setDelay(delay, TimeUnit.MILLISECONDS);
            encoder.addImage(pixels, frameWidth, options);
            return true;
        } catch (IOException | RuntimeException e) {
            Logger2.logException(e);
            failed = true;
            return false;
        }
    }

    /** Ends the GIF and closes the file; true when every frame was written. */
    public boolean finish() {
        if (out == null) return false;
        boolean ok = !failed && encoder != null;
        try {
            if (encoder != null) encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            Logger2.logException(e);
            ok = false;
        }
        out = null;
        return ok;
    }
}
