package app.support;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Searches under the view returned by B1. Returns null if no descendant has this id.
     */
    public final View findChildView(int id) {
        return B1().findViewById(id);
    }
}
