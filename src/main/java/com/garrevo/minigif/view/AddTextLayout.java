package com.garrevo.minigif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;

/**
 * The overlay drawn onto each frame of a made GIF: the user's text and the app's watermark.
 */
public class AddTextLayout extends FrameLayout {

    public AddTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView getTextView() {
        return findViewById(R.id.overlay_text);
    }

    public View getWatermarkView() {
        return findViewById(R.id.overlay_watermark);
    }

    /** Shows the app's icon as the watermark, above the text. */
    public void showIcon() {
        ImageView watermark = (ImageView) getWatermarkView();
        watermark.setImageResource(R.drawable.watermark);
        watermark.bringToFront();
    }
}
