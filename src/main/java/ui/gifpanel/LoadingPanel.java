/*
 * Shows a spinner with optional title, subtitle and progress text. The title and subtitle start
 * hidden and appear only once text is set. show starts the loaded spin animation and makes the
 * panel visible, while hide clears the animation and removes the panel from layout with GONE.
 */
package ui.gifpanel;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import res.AnimIds;

import res.ViewIds;

import app.support.ViewWrapper;

public class LoadingPanel extends ViewWrapper {

  private Animation spinAnimation;
  private ImageView spinnerView;
  private TextView titleView;
  private TextView subtitleView;

  public LoadingPanel(View panelView) {

    setView(panelView);
    this.spinnerView = (ImageView) findChildView(ViewIds.loadingImage);
    this.titleView = (TextView) findChildView(ViewIds.titleText);
    this.subtitleView = (TextView) findChildView(ViewIds.subtitleText);
    this.titleView.setVisibility(View.GONE);
    this.subtitleView.setVisibility(View.GONE);

    // Loaded once with the application context and reused on every show.
    this.spinAnimation = AnimationUtils.loadAnimation(
        getView().getContext().getApplicationContext(), AnimIds.loading);
  }

  private void stopSpinner() {

    this.spinnerView.clearAnimation();
  }

  private void startSpinner() {

    // The spinner is made visible here. stopSpinner only clears the animation and leaves the
    // spinner's visibility as it was.
    this.spinnerView.setVisibility(View.VISIBLE);
    this.spinnerView.startAnimation(this.spinAnimation);
  }

  public void hide() {

    stopSpinner();
    getView().setVisibility(View.GONE);
  }

  public void show() {

    startSpinner();
    getView().setVisibility(View.VISIBLE);
  }

  public void setSubtitleResource(int resId) {

    this.subtitleView.setVisibility(View.VISIBLE);
    this.subtitleView.setText(resId);
  }

  public void setTitleResource(int resId) {

    this.titleView.setVisibility(View.VISIBLE);
    this.titleView.setText(resId);
  }

  /** Shows the progress, such as "42%", in the panel's progress label. */
  public void setProgressText(String text) {
    // Looked up on each call rather than cached. Once shown, it stays visible.
    TextView progressView = (TextView) findChildView(ViewIds.progressText);
    progressView.setVisibility(View.VISIBLE);
    progressView.setText(text);
  }

  public void setTitle(CharSequence title) {

    this.titleView.setVisibility(View.VISIBLE);
    this.titleView.setText(title);
  }
}
