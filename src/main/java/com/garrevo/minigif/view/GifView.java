package com.garrevo.minigif.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.gif.GifDecoder;

/**
 * A view that plays a GIF.
 */
public class GifView extends AppCompatImageView {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Told whether the GIF could be played. */
    public interface GifViewCallback {
        void onPlayStateChanged(boolean value, GifDecoder gifDecoder);
    }
}
