/*
 * Has no onCreateView, so it adds no view; only its presence in the container matters.
 */
package core;

import androidx.fragment.app.Fragment;

/**
 * The bottom entry of the photo editor's tool container, with no view: it means "no tool open".
 */
public class LoadingFragment extends Fragment {
    public static LoadingFragment newInstance() {
        return new LoadingFragment();
    }
}
