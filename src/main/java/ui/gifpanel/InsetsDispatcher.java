/*
 * Forwards the window insets a view receives to registered WindowInsetsHandler objects. The
 * constructor installs itself as the view's insets listener. Each new insets value is stored and
 * passed to every handler, and a handler added afterwards is given the stored value at once.
 */
package ui.gifpanel;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

public class InsetsDispatcher {

  private List<WindowInsetsHandler> listeners;
  private WindowInsetsCompat lastInsets;
  private final View view;

  public InsetsDispatcher(View view) {

    this.listeners = new ArrayList();
    this.view = view;
    ViewCompat.setOnApplyWindowInsetsListener(view, (target, insets) -> onApplyInsets(target, insets));
  }

  private WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat windowInsetsCompat) {

    this.lastInsets = windowInsetsCompat;
    // Iterates over a copy, so a handler that registers another handler during dispatch does not
    // disturb the loop.
    List<WindowInsetsHandler> list = new ArrayList(this.listeners);
    for (WindowInsetsHandler listener : list) {
      listener.dispatchInsets(windowInsetsCompat);
    }
    return WindowInsetsCompat.CONSUMED;
  }

  // A listener added late gets the last insets right away.
  public void addListener(WindowInsetsHandler listener) {

    // Duplicate registrations are ignored, so a handler never receives insets twice in one
    // dispatch.
    if (!this.listeners.contains(listener)) {
      this.listeners.add(listener);
      WindowInsetsCompat insets = this.lastInsets;
      if (insets != null) {
        listener.dispatchInsets(insets);
      }
    }
  }

}
