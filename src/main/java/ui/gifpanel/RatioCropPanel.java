/*
 * A sliding panel where the user picks an output size that keeps the source aspect ratio. show
 * takes the crop rectangle's size as the base when the editor has a crop, or the gif size
 * otherwise. It allows 16 up to the base times the host's max scale on each axis. While the user
 * types in one field, the other is filled in proportionally. Confirm checks both values against
 * those ranges, then either reports width divided by base width as the ratio, with both sizes, and
 * hides, or shows a toast listing the ranges.
 */
package ui.gifpanel;

import android.content.Context;
import android.graphics.Point;
import android.text.Editable;
import android.text.TextWatcher;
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

public class RatioCropPanel extends AnimatedPanel {

  /**
   * Used by computeOriginalSize to turn the crop rectangle into a width and height.
   */
  private final CropBounds ratioHelper = new CropBounds();
  /**
   * The base size set by show. The ratio and the proportional fill both divide by its axes.
   */
  private Point originalSize;
  private Point minPoint;
  private Point maxPoint;
  private View cancelButton;
  private View confirmButton;
  private EditText widthInput;
  private EditText heightInput;
  private final PageFactory imageContext;
  private final OnRatioSelectedListener callback;
  public WindowInsetsHandler insetsListener;
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View caller) {
      if (caller.equals(RatioCropPanel.this.cancelButton)) {
        RatioCropPanel.this.hide();
      } else if (caller.equals(RatioCropPanel.this.confirmButton)) {
        // Unparseable text counts as 0 and fails the range check.
        int userWidth = RatioCropPanel.this.parseInput(RatioCropPanel.this.widthInput);
        int userHeight = RatioCropPanel.this.parseInput(RatioCropPanel.this.heightInput);
        if (RatioCropPanel.this.isWidthInRange(userWidth) && RatioCropPanel.this.isHeightInRange(userHeight)) {
          // Scale relative to the base width: 300 typed over a 200-wide base gives 1.5. The typed
          // height is reported as entered, not recomputed from the ratio.
          float ratio = (((float) userWidth) * 1.0f) / ((float) RatioCropPanel.this.originalSize.x);
          RatioCropPanel.this.callback.onRatioSelected(ratio, userWidth, userHeight);
          RatioCropPanel.this.hide();
          return;
        }

        Context context = RatioCropPanel.this.imageContext.getActivity();
        int minX = RatioCropPanel.this.minPoint.x;
        int maxX = RatioCropPanel.this.maxPoint.x;
        String pixelSuffix = context.getString(AppStringIds.rangeSeparator);
        int minY = RatioCropPanel.this.minPoint.y;
        int maxY = RatioCropPanel.this.maxPoint.y;
        String hint = "(" + minX + " ~ " + maxX + ") " + pixelSuffix + " (" + minY + " ~ " + maxY + ")";
        Toast.makeText(context, context.getString(AppStringIds.sizeOutOfRange, hint), Toast.LENGTH_SHORT).show();
      }
    }
  };
  private TextWatcher widthWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      int w = RatioCropPanel.this.parseInput(RatioCropPanel.this.widthInput);
      if (RatioCropPanel.this.isWidthInRange(w)) {
        // Integer math truncates: with a 200 x 150 base, typing 130 fills 150 * 130 / 200 = 97.
        // Out-of-range widths, including partial entries such as "1", leave the height untouched.
        RatioCropPanel.this.heightInput.setText(String.valueOf((RatioCropPanel.this.originalSize.y * w) / RatioCropPanel.this.originalSize.x));
      }
    }
  };
  private TextWatcher heightWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
      int h = RatioCropPanel.this.parseInput(RatioCropPanel.this.heightInput);
      if (RatioCropPanel.this.isHeightInRange(h)) {
        // Mirror of the width rule: with a 200 x 150 base, typing 100 fills 200 * 100 / 150 = 133.
        RatioCropPanel.this.widthInput.setText(String.valueOf((RatioCropPanel.this.originalSize.x * h) / RatioCropPanel.this.originalSize.y));
      }
    }
  };
  // Only the focused field drives the other one, so the two watchers never feed each other.
  private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      // Runs both when a field gains focus and when it loses it, and the field that reported last
      // keeps its watcher. Removing both watchers first means neither is ever attached twice.
      if (v.equals(RatioCropPanel.this.widthInput)) {
        RatioCropPanel.this.widthInput.removeTextChangedListener(RatioCropPanel.this.widthWatcher);
        RatioCropPanel.this.heightInput.removeTextChangedListener(RatioCropPanel.this.heightWatcher);
        RatioCropPanel.this.widthInput.addTextChangedListener(RatioCropPanel.this.widthWatcher);
      } else if (v.equals(RatioCropPanel.this.heightInput)) {
        RatioCropPanel.this.widthInput.removeTextChangedListener(RatioCropPanel.this.widthWatcher);
        RatioCropPanel.this.heightInput.removeTextChangedListener(RatioCropPanel.this.heightWatcher);
        RatioCropPanel.this.heightInput.addTextChangedListener(RatioCropPanel.this.heightWatcher);
      }
    }
  };

  public interface OnRatioSelectedListener {

    void onRatioSelected(float ratio, int width, int height);
  }

  public RatioCropPanel(View panelView, PageFactory imageContext, OnRatioSelectedListener callback) {

    super(panelView);
    this.imageContext = imageContext;
    this.callback = callback;
    this.cancelButton = findChildView(ViewIds.cancelButton);
    this.confirmButton = findChildView(ViewIds.confirmButton);
    this.widthInput = (EditText) findChildView(ViewIds.widthInput);
    this.heightInput = (EditText) findChildView(ViewIds.heightInput);
    this.cancelButton.setOnClickListener(this.clickListener);
    this.confirmButton.setOnClickListener(this.clickListener);
    this.widthInput.setOnFocusChangeListener(this.focusListener);
    this.heightInput.setOnFocusChangeListener(this.focusListener);
    // Holds the panel view with applyWindowInsets. It has an effect only once dispatchInsets is
    // called on it.
    this.insetsListener = new WindowInsetsHandler(panelView, RatioCropPanel::applyWindowInsets);
  }

  private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {

    // Same padding rule as the fixed-size panel: sides and bottom come from the system bar and
    // cutout insets, and the top stays at 0.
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

  private Point computeOriginalSize() {

    EditorOptions gifOptions = this.imageContext.getOptions();
    // With a crop, the base is the crop rectangle's size as computed by CropBounds.updateFromRect
    // against the full gif size. Without one, the base is the whole gif.
    if (gifOptions.isCropped()) {
      this.ratioHelper.updateFromRect(gifOptions.getCropRect(), this.imageContext.getGifWidth(), this.imageContext.getGifHeight());
      return new Point(this.ratioHelper.getWidth(), this.ratioHelper.getHeight());
    }
    return new Point(this.imageContext.getGifWidth(), this.imageContext.getGifHeight());
  }

  private Point scalePoint(Point source, float factor) {

    return new Point(Math.round(source.x * factor), Math.round(source.y * factor));
  }

  private Point minimumSize(Point baseSize) {

    return new Point(16, 16);
  }

  private Point scaleToDensity(Point source) {

    // The upper bound is the base times getMaxScale, rounded per axis. For example, a 200 x 150
    // base at max scale 2.0 allows up to 400 x 300.
    return scalePoint(source, this.imageContext.getMaxScale());
  }

  @Override
  public void show() {

    super.show();
    // The base must be set before the ranges, and the ranges before the hints and before any
    // watcher reads them.
    this.originalSize = computeOriginalSize();
    this.minPoint = minimumSize(this.originalSize);
    this.maxPoint = scaleToDensity(this.originalSize);
    setRangeHint(this.widthInput, this.minPoint.x, this.maxPoint.x);
    setRangeHint(this.heightInput, this.minPoint.y, this.maxPoint.y);
    // Clearing a field can fire an attached watcher. The empty text parses to 0, which is out of
    // range, so the other field is left as is.
    this.widthInput.setText("");
    this.heightInput.setText("");
  }

  private int parseInput(EditText input) {

    try {
      // Empty text and values beyond int range throw NumberFormatException, which is logged and
      // turned into 0.
      return Integer.parseInt(input.getText().toString());
    } catch (NumberFormatException exception) {
      Logger2.logException(exception);
      return 0;
    }
  }
}
