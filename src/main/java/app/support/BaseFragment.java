package app.support;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Searches under the fragment's view. Returns null if no descendant has this id.
     */
    public final View findChildView(int id) {
        return requireView().findViewById(id);
    }
}
