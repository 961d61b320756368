package app.support;

import android.view.View;

public abstract class ViewWrapper {
    private View view;

    public ViewWrapper() {
    }

    /**
     * setView must be called first. Until then view is null and these methods throw
     * NullPointerException.
     */
    public final View findChildView(int id) {
        return view.findViewById(id);
    }

    public final View getView2() {
        return view;
    }

    public final void setView(View newView) {
        view = newView;
    }

    public void setVisibility2(int visibility) {
        view.setVisibility(visibility);
    }
}
