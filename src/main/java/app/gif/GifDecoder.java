package app.gif;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Reads a GIF and hands out its frames one after the other.
 */
public interface GifDecoder {

    int getWidth();

    int getHeight();

    /** The GIF's bytes, to be read again by another decoder. */
    ByteBuffer getData();

    int getFrameCount();

    /** Delay of the frame at index, in ms. */
    int getDelay(int index);

    /** Delay of the current frame, in ms. */
    int getNextDelay();

    void resetFrameIndex();

    /** Moves on to the next frame. */
    void advance();

    int getCurrentFrameIndex();

    /** The current frame, drawn over the frames before it. */
    Bitmap getNextFrame();
}
