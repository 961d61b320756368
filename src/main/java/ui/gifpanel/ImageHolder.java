/*
 * Holds the header's image, title and close views, with the close view hidden from the start. It
 * pairs the root view with applyWindowInsets so that dispatched insets resize the header.
 */
package ui.gifpanel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.support.ViewWrapper;

import res.Dimens;
import res.ViewIds;

public class ImageHolder extends ViewWrapper {

  public ImageView closeView;
  public ImageView imageView;
  public WindowInsetsHandler insetsListener;
  public TextView titleView;

  public ImageHolder(View root) {

    setView(root);
    this.imageView = (ImageView) findChildView(ViewIds.imageView);
    this.titleView = (TextView) findChildView(ViewIds.headerTitle);
    this.closeView = (ImageView) findChildView(ViewIds.closeImage);
    this.closeView.setVisibility(View.INVISIBLE);
    // Takes effect only once something calls dispatchInsets on this handler.
    this.insetsListener = new WindowInsetsHandler(root, ImageHolder::applyWindowInsets);
  }

  // Grows the header by the top inset and pads it so its content stays below the status area.
  private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {

    Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
    // Header height is the base dimension plus the top inset. For example, a 56 px base with a 24
    // px top inset gives 80 px. The value is written into the view's existing layout params.
    view.getLayoutParams().height = view.getResources().getDimensionPixelSize(Dimens.headerHeight) + systemBars.top;
    view.setPadding(systemBars.left, systemBars.top, systemBars.right, 0);
    return WindowInsetsCompat.CONSUMED;
  }

}
