/*
 * Inflates the font dialog layout and wraps it in an AlertDialog titled with the font dialog
 * title. It then builds a FontSelectDialog around both with the given listener, shows it, and
 * returns it already showing.
 */
package ui.gifpanel;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import res.AppStringIds;
import res.LayoutIds;

import editor.PageFactory;

public abstract class DialogFactory {

  public static FontSelectDialog createFontDialog(
      PageFactory pageFactory,
      FontSelectDialog.Listener listener) {

    View dialogView = pageFactory.getActivity().getLayoutInflater().inflate(LayoutIds.fontDialog, null);
    AlertDialog alertDialog =
        new AlertDialog.Builder(pageFactory.getActivity())
            .setTitle(AppStringIds.fontDialogTitle)
            .setView(dialogView)
            .create();
    FontSelectDialog dialog = new FontSelectDialog(pageFactory, alertDialog, dialogView, listener);
    dialog.show();
    return dialog;
  }

}
