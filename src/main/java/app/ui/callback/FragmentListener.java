package app.ui.callback;

import androidx.fragment.app.Fragment;

/**
 * Callback invoked with a fragment when that fragment is attached.
 */
public interface FragmentListener {
    void onFragmentAttached(Fragment fragment);
}
