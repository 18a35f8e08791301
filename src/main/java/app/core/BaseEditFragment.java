/*
 * Gives editor screens a view-ready hook and two ways to add a screen on top. The two differ only
 * in the fragment manager they use and share one commit path. Each added fragment is tagged with
 * its class name and put on the back stack, so back removes the newest screen.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Base of the editor screens (photo editor and its tools, the sticker and text panels). Tools go
 * into the child fragment manager with addFragmentSafely, full-screen pages into the activity's
 * fragment manager with addFragment.
 */
public abstract class BaseEditFragment extends Fragment {

    public enum Transition { NONE, POP_UP, FADE }

    protected FragmentActivity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for subclasses; requireActivity cannot fail here because the fragment is now
        // attached.
        activity = requireActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so subclasses can call findView inside it.
        onViewReady();
    }

    public abstract void onViewReady();

    public View findView(@IdRes int id) {
        // requireView throws when the view is not yet created or has already been destroyed.
        return requireView().findViewById(id);
    }

    /** Adds a tool to a container of this fragment's own view (child fragment manager). */
    public void addFragmentSafely(Fragment fragment, @IdRes int container, Transition transition) {
        commit(getChildFragmentManager().beginTransaction(), fragment, container, transition);
    }

    /** Adds a page over the whole activity (activity fragment manager). */
    public void addFragment(Fragment fragment, @IdRes int container, Transition transition) {
        commit(requireActivity().getSupportFragmentManager().beginTransaction(), fragment, container, transition);
    }

    private void commit(FragmentTransaction ft, Fragment fragment, int container, Transition transition) {
        if (transition == Transition.POP_UP) {
            // Only the enter and pop-exit animations are set; the covered screen does not animate.
            ft.setCustomAnimations(R.anim.menu_pop_enter, 0, 0, R.anim.menu_pop_exit);
        } else if (transition == Transition.FADE) {
            ft.setCustomAnimations(R.anim.fade_in, 0, 0, R.anim.fade_out);
        }
        // commitAllowingStateLoss lets an add after the state is saved go through instead of
        // throwing, at the cost of losing it if the activity is restored.
        ft.add(container, fragment, fragment.getClass().getName()).addToBackStack(null).commitAllowingStateLoss();
    }

    public void onReset() {
    }

    public void onBackRequested() {
    }
}
