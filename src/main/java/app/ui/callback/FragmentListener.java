package app.ui.callback;

import androidx.fragment.app.Fragment;

/**
 * Callback asked to show a fragment.
 */
public interface FragmentListener {
    void onFragmentRequested(Fragment fragment);
}
