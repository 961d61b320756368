// Stand-in for the crop view of the edmodo cropper fork that the app was built with: the served
// com.edmodo:cropper is a FrameLayout without getCroppedRectF/setCroppedRectF. This one is an
// ImageView that keeps a crop rectangle as fractions (0..1) of the shown image, draws it, and lets
// a finger move it (drag inside) or resize it (drag near a corner).
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final float MIN_SIZE = 0.05f;
    private static final float CORNER_TOUCH = 0.1f;

    private final RectF crop = new RectF(0f, 0f, 1f, 1f);
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private float lastX;
    private float lastY;
    private int dragCorner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3f);
        border.setColor(Color.WHITE);
        shade.setColor(0x88000000);
    }

    /** The crop as fractions of the image, or null while there is no image or no area. */
    public RectF getCroppedRectF() {
        if (getDrawable() == null || crop.width() <= 0f || crop.height() <= 0f) return null;
        return new RectF(crop);
    }

    public void setCroppedRectF(RectF rect) {
        crop.set(Math.max(0f, rect.left), Math.max(0f, rect.top), Math.min(1f, rect.right), Math.min(1f, rect.bottom));
        invalidate();
    }

    /** Where the image is drawn in the view. */
    private RectF imageBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) return new RectF(0, 0, getWidth(), getHeight());
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = getImageMatrix();
        matrix.mapRect(bounds);
        bounds.offset(getPaddingLeft(), getPaddingTop());
        return bounds;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) return;
        RectF image = imageBounds();
        RectF shown = new RectF(image.left + crop.left * image.width(), image.top + crop.top * image.height(),
                image.left + crop.right * image.width(), image.top + crop.bottom * image.height());
        canvas.drawRect(image.left, image.top, image.right, shown.top, shade);
        canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shade);
        canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shade);
        canvas.drawRect(shown, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF image = imageBounds();
        if (image.width() <= 0 || image.height() <= 0) return false;
        float x = (event.getX() - image.left) / image.width();
        float y = (event.getY() - image.top) / image.height();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX;
                float dy = y - lastY;
                lastX = x;
                lastY = y;
                if (dragCorner < 0) {
                    dx = Math.max(-crop.left, Math.min(1f - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1f - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else {
                    resizeCorner(clamp(x), clamp(y));
                }
                invalidate();
                return true;
            default:
                dragCorner = -1;
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < CORNER_TOUCH && Math.abs(corners[i][1] - y) < CORNER_TOUCH) return i;
        }
        return -1;
    }

    private void resizeCorner(float x, float y) {
        if (dragCorner == 0 || dragCorner == 3) crop.left = Math.min(x, crop.right - MIN_SIZE);
        else crop.right = Math.max(x, crop.left + MIN_SIZE);
        if (dragCorner == 0 || dragCorner == 1) crop.top = Math.min(y, crop.bottom - MIN_SIZE);
        else crop.bottom = Math.max(y, crop.top + MIN_SIZE);
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
