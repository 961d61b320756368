/*
 * A sliding panel that shows a file's display path, with two action views exposed as public
 * fields. bindFile starts the show animation first, then sets the text from
 * GifMediaHelper.getDisplayPath and moves focus to the name view.
 */
package ui.gifpanel;

import android.view.View;
import android.widget.TextView;

import app.util.GifMediaHelper;

import com.garrevo.minigif.bean.GifFileBean;

import res.ViewIds;

public class FileNamePanel extends AnimatedPanel {

  public View firstActionView;
  public View secondActionView;
  private TextView nameView;

  public FileNamePanel(View panelView) {

    super(panelView);
    this.nameView = (TextView) findChildView(ViewIds.fileNameText);
    this.firstActionView = findChildView(ViewIds.cancelButton);
    this.secondActionView = findChildView(ViewIds.actionButton);
  }

  public void bindFile(GifFileBean file) {

    show();
    this.nameView.setText(GifMediaHelper.getDisplayPath(file));
    this.nameView.setFocusable(true);
    this.nameView.requestFocus();
  }
}
