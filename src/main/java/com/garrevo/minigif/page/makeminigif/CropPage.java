/*
 * Shows a crop panel over the GIF where the user either drags a crop rectangle or picks an exact
 * pixel size, then reports the chosen rectangle to a CropListener on confirm. The rectangle given
 * to the crop view is in fractions of the image. computeCropRect turns a picked pixel size into
 * such fractions, and updateCropSize turns the view's current rectangle back into pixels for the
 * size label, both scaled by the host's scale option. The custom size panel is built from a stub
 * only the first time the size label is tapped. showImage loads the picture and hooks touch events
 * so the label follows the drag.
 */
package com.garrevo.minigif.page.makeminigif;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import com.edmodo.cropper.CropImageView;
import com.garrevo.minigif.bean.GifFileBean;

import app.model.CropBounds;

import editor.PageFactory;

import res.AppStringIds;
import res.Dimens;
import res.ViewIds;

import app.util.GifMediaHelper;

import ui.gifpanel.CustomSizeCropPanel;
import ui.gifpanel.InsetsDispatcher;
import ui.gifpanel.WindowInsetsHandler;

public class CropPage extends BottomPanel {
    public interface CropListener {
        void onCropChanged(RectF rect);
    }

    private CustomSizeCropPanel customSizePanel;

    private final CropListener cropListener;
    /**
     * Turns the crop view's rectangle into a width and height measured against the GIF's unscaled
     * size; one instance serves every touch event.
     */
    private final CropBounds cropMath = new CropBounds();

    private View backButton;
    private View confirmButton;
    private CropImageView cropView;
    private TextView sizeText;

    /**
     * Centres a rectangle of the picked size. The label shows the requested numbers even when
     * computeCropRect clamped the rectangle to the whole image.
     */
    private CustomSizeCropPanel.OnSizeSelectedListener sizeListener = new CustomSizeCropPanel.OnSizeSelectedListener() {
        @Override
        public void onSizeSelected(int width, int height) {
            RectF cropRect = computeCropRect(width, height);
            if (cropView != null) {
                cropView.setCroppedRectF(cropRect);
                sizeText.setText(GifMediaHelper.formatDimensions(width, height));
            }
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back only hides the panel; nothing is reported.
            if (v.equals(backButton)) {
                hide();
                return;
            }
            // The panel hides before the rectangle is read, so a null rectangle ends with the
            // panel closed and a tip shown.
            if (v.equals(confirmButton)) {
                hide();
                RectF rect = cropView.getCroppedRectF();
                if (rect != null) {
                    cropListener.onCropChanged(rect);
                } else {
                    Toast.makeText(host.getActivity(), AppStringIds.crop_empty_tip, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (v.equals(sizeText)) {
                // After the stub inflates it leaves the hierarchy, so later lookups would fall
                // back to the inflated layout id; the null check means this runs once, and the
                // insets listener is registered once too.
                if (customSizePanel == null) {
                    ViewStub sizeStub = (ViewStub) findChildView(ViewIds.stub_custom_size);
                    View container = sizeStub != null
                        ? sizeStub.inflate()
                        : findChildView(ViewIds.layout_custom_size);
                    customSizePanel = new CustomSizeCropPanel(container, host, sizeListener);
                    insetsDispatcher.addListener(customSizePanel.insetsListener);
                }
                customSizePanel.show();
            }
        }
    };

    public CropPage(PanelListener panelListener, View content, PageFactory pageFactory,
        CropListener cropListener, InsetsDispatcher insetsDispatcher) {
        super(content, pageFactory, panelListener, insetsDispatcher);
        this.cropListener = cropListener;

        backButton = findChildView(ViewIds.btn_back);
        confirmButton = findChildView(ViewIds.btn_apply);
        cropView = (CropImageView) findChildView(ViewIds.crop_image_view);
        sizeText = (TextView) findChildView(ViewIds.tv_crop_size);
        sizeText.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        setHintRes(AppStringIds.crop_title);
        // Only the bottom bar gets window insets applied.
        insetsDispatcher.addListener(new WindowInsetsHandler(findChildView(ViewIds.layout_bottom_bar),
            (v, insets) -> applyInsets(v, insets)));
    }

    /**
     * Pads the bar sideways by the system bar and cutout insets, and below by the bottom inset
     * plus the panel padding. For example, a 48px bottom inset and 16px padding give 64px bottom
     * padding. Returning CONSUMED stops the same insets reaching child views.
     */
    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int padding = view.getResources().getDimensionPixelSize(Dimens.panel_padding);
        view.setPadding(systemBars.left, padding, systemBars.right, systemBars.bottom + padding);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Example: a 200x100 GIF at scale 2 is 400x200. A picked 200x300 gives right 0.5 and bottom
     * 1.5, clamped to 1. Centring then offsets by 0.25 and 0, so the rectangle spans 0.25 to 0.75
     * across and 0 to 1 down.
     */
    private RectF computeCropRect(int width, int height) {
        float scale = host.getOptions().getScale();
        float imageWidth = host.getGifWidth() * scale;
        float imageHeight = host.getGifHeight() * scale;
        RectF cropRect = new RectF();
        cropRect.left = 0.0f;
        cropRect.right = width / imageWidth;
        if (cropRect.right > 1.0f) {
            cropRect.right = 1.0f;
        }
        cropRect.top = 0.0f;
        cropRect.bottom = height / imageHeight;
        if (cropRect.bottom > 1.0f) {
            cropRect.bottom = 1.0f;
        }
        // centre the relative crop rect inside the image
        cropRect.offset((1.0f - cropRect.width()) / 2.0f, (1.0f - cropRect.height()) / 2.0f);
        return cropRect;
    }

    /**
     * Skipped while the crop view has no rectangle. Otherwise the unscaled crop size is multiplied
     * by the scale and rounded, so an 80.4 by 50 crop at scale 2 shows as 161 by 100.
     */
    private void updateCropSize() {
        RectF cropRect = cropView.getCroppedRectF();
        if (cropRect != null) {
            float scale = host.getOptions().getScale();
            cropMath.updateFromRect(cropRect, host.getGifWidth(), host.getGifHeight());
            int cropWidth = Math.round(cropMath.getWidth() * scale);
            int cropHeight = Math.round(cropMath.getHeight() * scale);
            sizeText.setText(GifMediaHelper.formatDimensions(cropWidth, cropHeight));
        }
    }

    @Override
    public void show() {
        super.show();
        // The label is refreshed on every show, not only after a drag.
        updateCropSize();
    }

    void showImage(GifFileBean gifFileBean) {
        GifMediaHelper.displayGif(host.getActivity(), gifFileBean, cropView);
        // Returning false leaves the touch to the crop view, so dragging still works; the label is
        // refreshed on move and on release.
        cropView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
                    updateCropSize();
                    return false;
                }
                return false;
            }
        });
        // Reads the size once more 900 ms after loading starts, so the label is filled without
        // waiting for a touch.
        cropView.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateCropSize();
            }
        }, 900L);
    }

}
