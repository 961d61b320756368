/*
 * Caches the primary title view and the secondary text view of one item view, so callers reach
 * them through the two getters without repeated lookups.
 */
package ui.gifpanel;

import android.view.View;
import android.widget.TextView;

import app.support.ViewWrapper;

import res.ViewIds;

public class TextViewHolder extends ViewWrapper {

  private final TextView secondaryView;
  private final TextView primaryView;

  public TextViewHolder(View itemView) {

    setView(itemView);
    this.primaryView = (TextView) findChildView(ViewIds.titleText);
    this.secondaryView = (TextView) findChildView(ViewIds.secondaryText);
  }

  public TextView getSecondaryView() {

    return this.secondaryView;
  }

  public TextView getPrimaryView() {

    return this.primaryView;
  }

}
