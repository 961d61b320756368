/*
 * Wraps one view set after construction. Every accessor except getView dereferences it, so setView
 * must come first.
 */
package app.support;

import android.view.View;

public abstract class ViewWrapper {
    private View view;

    public ViewWrapper() {
    }

    public final View findChildView(int id) {
        return view.findViewById(id);
    }

    public final View getView() {
        return view;
    }

    public final void setView(View newView) {
        view = newView;
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }
}
