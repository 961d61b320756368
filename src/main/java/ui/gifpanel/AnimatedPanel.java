/*
 * Base for panels that slide in from below their own bottom edge and slide back out. show and hide
 * record the state, then restart the matching 300 ms translate animation and let its listener set
 * visibility: the panel turns visible when either animation starts and invisible when the hide
 * animation ends. isShown reports the recorded state, which changes at once rather than when an
 * animation finishes.
 */
package ui.gifpanel;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import app.support.ViewWrapper;

public abstract class AnimatedPanel extends ViewWrapper {

  private Animation showAnimation;
  private Animation hideAnimation;
  private boolean visible;

  public AnimatedPanel(View panelView) {

    setView(panelView);
    // Moves from one full own height below (Y value 1.0) up to its resting place (0.0).
    this.showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    this.showAnimation.setDuration(300L);
    this.showAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        AnimatedPanel.this.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    // The reverse path, from the resting place down by the panel's full height.
    this.hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    this.hideAnimation.setDuration(300L);
    this.hideAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        AnimatedPanel.this.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        AnimatedPanel.this.setVisibility(View.INVISIBLE);
      }
    });
  }

  public void hide() {

    this.visible = false;
    this.hideAnimation.reset();
    // The running animation is cleared first so that a hide can cut off a show still in progress.
    // reset rewinds the reused animation so it plays again from its start.
    getView().clearAnimation();
    getView().startAnimation(this.hideAnimation);
  }

  public void show() {

    this.visible = true;
    this.showAnimation.reset();
    getView().clearAnimation();
    getView().startAnimation(this.showAnimation);
  }

  public boolean isShown() {

    return this.visible;
  }
}
