/*
 * A sliding panel where the user types a target width and height in pixels. show computes the
 * current size as the gif size times the editor scale, sets the allowed range on each axis to 16
 * up to that size, and writes the ranges as hints. Confirm parses both fields, then either passes
 * them to the OnSizeSelectedListener and hides, or shows a toast with the allowed ranges. show
 * must run before any confirm, since the range checks read the points it sets.
 */
package ui.gifpanel;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import res.AppStringIds;
import res.ViewIds;

import app.model.CropBounds;
import app.model.EditorOptions;

import editor.PageFactory;

import logging.Logger2;

public class CustomSizeCropPanel extends AnimatedPanel {

  private final CropBounds sizeHelper = new CropBounds();
  private Point originalSize;
  private Point minPoint;
  private Point maxPoint;
  private View cancelButton;
  private View confirmButton;
  private EditText widthInput;
  private EditText heightInput;
  private final PageFactory imageContext;
  private final OnSizeSelectedListener callback;
  /**
   * Holds the panel view together with applyWindowInsets. The panel receives insets only when
   * dispatchInsets is called on this handler.
   */
  public final WindowInsetsHandler insetsListener;
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View caller) {
      if (caller.equals(CustomSizeCropPanel.this.cancelButton)) {
        CustomSizeCropPanel.this.hide();
      } else if (caller.equals(CustomSizeCropPanel.this.confirmButton)) {
        // Empty or non-numeric text parses to 0, which fails the range check because the minimum
        // is 16.
        int userWidth = CustomSizeCropPanel.this.parseInput(CustomSizeCropPanel.this.widthInput);
        int userHeight = CustomSizeCropPanel.this.parseInput(CustomSizeCropPanel.this.heightInput);
        // Both values must lie inside the inclusive ranges set by show. For example, a 200 x 100
        // maximum accepts 16..200 by 16..100.
        if (CustomSizeCropPanel.this.isWidthInRange(userWidth) && CustomSizeCropPanel.this.isHeightInRange(userHeight)) {
          CustomSizeCropPanel.this.callback.onSizeSelected(userWidth, userHeight);
          CustomSizeCropPanel.this.hide();
          return;
        }

        Context context = CustomSizeCropPanel.this.imageContext.getActivity();
        int minX = CustomSizeCropPanel.this.minPoint.x;
        int maxX = CustomSizeCropPanel.this.maxPoint.x;
        String pixelSuffix = context.getString(AppStringIds.rangeSeparator);
        int minY = CustomSizeCropPanel.this.minPoint.y;
        int maxY = CustomSizeCropPanel.this.maxPoint.y;
        // Builds "(minX ~ maxX) " plus the separator string plus " (minY ~ maxY)", for example (16
        // ~ 200) and (16 ~ 100) around the separator, and inserts it into the out-of-range
        // message.
        String hint = "(" + minX + " ~ " + maxX + ") " + pixelSuffix + " (" + minY + " ~ " + maxY + ")";
        Toast.makeText(context, context.getString(AppStringIds.sizeOutOfRange, hint), Toast.LENGTH_SHORT).show();
      }
    }
  };

  public interface OnSizeSelectedListener {

    void onSizeSelected(int width, int height);
  }

  public CustomSizeCropPanel(View panelView, PageFactory imageContext, OnSizeSelectedListener callback) {

    super(panelView);
    this.imageContext = imageContext;
    this.callback = callback;
    this.cancelButton = findChildView(ViewIds.cancelButton);
    this.confirmButton = findChildView(ViewIds.confirmButton);
    this.widthInput = (EditText) findChildView(ViewIds.widthInput);
    this.heightInput = (EditText) findChildView(ViewIds.heightInput);
    this.cancelButton.setOnClickListener(this.clickListener);
    this.confirmButton.setOnClickListener(this.clickListener);
    this.insetsListener = new WindowInsetsHandler(panelView, CustomSizeCropPanel::applyWindowInsets);
  }

  private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {

    // Pads the left, right and bottom by the system bar and cutout insets, and leaves the top
    // padding at 0.
    Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
    view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
    return WindowInsetsCompat.CONSUMED;
  }

  private boolean isWidthInRange(int width) {

    return width >= this.minPoint.x && width <= this.maxPoint.x;
  }

  private boolean isHeightInRange(int height) {

    return height >= this.minPoint.y && height <= this.maxPoint.y;
  }

  private void setRangeHint(EditText input, int min, int max) {

    input.setHint(min + " ~ " + max);
  }

  private Point copyPoint(Point source) {

    return new Point(source.x, source.y);
  }

  private Point minimumSize(Point baseSize) {

    // Always 16 x 16, whatever baseSize is.
    return new Point(16, 16);
  }

  @Override
  public void show() {

    super.show();
    // Recomputed on every show, so the range follows the current scale. The maximum is taken as a
    // separate copy of this size.
    this.originalSize = computeOriginalSize();
    this.minPoint = minimumSize(this.originalSize);
    this.maxPoint = copyPoint(this.originalSize);
    setRangeHint(this.widthInput, this.minPoint.x, this.maxPoint.x);
    setRangeHint(this.heightInput, this.minPoint.y, this.maxPoint.y);
    // Clears both fields so an earlier entry does not carry over, which leaves the range hints
    // showing.
    this.widthInput.setText("");
    this.heightInput.setText("");
  }

  private int parseInput(EditText input) {

    try {
      // Integer.parseInt throws NumberFormatException for empty text and for values beyond int
      // range. The exception is logged and mapped to 0.
      return Integer.parseInt(input.getText().toString());
    } catch (NumberFormatException exception) {
      Logger2.logException(exception);
      return 0;
    }
  }

  private Point computeOriginalSize() {

    // Scales each axis by EditorOptions.getScale and rounds it. For example, 480 x 270 at scale
    // 0.5 gives 240 x 135.
    EditorOptions gifOptions = this.imageContext.getOptions();
    float zoomScale = gifOptions.getScale();
    return new Point(
        Math.round(this.imageContext.getGifWidth() * zoomScale),
        Math.round(this.imageContext.getGifHeight() * zoomScale));
  }

}
