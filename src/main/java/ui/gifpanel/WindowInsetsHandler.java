/*
 * Pairs a view with an insets listener so InsetsDispatcher can deliver insets to it.
 * dispatchInsets calls the listener with the stored view and discards its return value.
 */
package ui.gifpanel;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public class WindowInsetsHandler {

  private final View view;
  private final OnApplyWindowInsetsListener listener;

  public WindowInsetsHandler(View view, OnApplyWindowInsetsListener listener) {

    this.listener = listener;
    this.view = view;
  }

  public void dispatchInsets(WindowInsetsCompat insets) {

    this.listener.onApplyWindowInsets(this.view, insets);
  }

}
