/*
 * Offers three exits after video playback, and each click handler branches on the play type and
 * draft id that newInstance stores as arguments and setupViews reads back. With the home play
 * type, the home button deletes a positive draft and restarts MainActivity in a cleared task,
 * while the edit button returns RESULT_OK to the caller and finishes the activity. With any other
 * play type, both buttons work on the fragment back stack instead: home empties it and shows
 * MainMenuFragment, and edit pops two entries. The main button always pops a single entry.
 */
package com.landaria.slideshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import app.core.DraftManager;

import com.landaria.slideshow.activity.MainActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class ExitVideoPlayFragment extends BaseNavigationFragment {

    /**
     * Compared only against VideoPlayerFragment.PLAY_TYPE_HOME; it stays 0 until setupViews reads
     * the arguments.
     */
    private int playType = 0;
    private int draftId = 0;

    /**
     * The argument keys here must match the ones setupViews reads, or both values fall back to 0.
     */
    public static ExitVideoPlayFragment newInstance(int playType, int draftId) {

        Bundle args = new Bundle();
        args.putInt("key_type_play_video", playType);
        args.putInt("key_draft_id", draftId);

        ExitVideoPlayFragment fragment = new ExitVideoPlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void onHomeClicked(View view) {
        if(playType==VideoPlayerFragment.PLAY_TYPE_HOME) {
            // A draft id of 0 or below means there is no draft, so nothing is deleted.
            if(draftId>0) {
                DraftManager.getInstance(requireContext()).deleteDraft(requireContext(), draftId);
            }
            Intent intent = new Intent(requireContext(), MainActivity.class);
            intent.putExtra("key_open_home_fragment", true);
            // Clearing the task makes the new MainActivity the only activity left, so back cannot
            // return to playback.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            FragmentManager fm = requireActivity().getSupportFragmentManager();
            // popBackStack only queues the pop, so the entry count does not drop while this loop
            // runs and one pop is queued per entry.
            for(int i=0; i<fm.getBackStackEntryCount();i++) {
                fm.popBackStack();
            }
            replaceFragmentSafely(MainMenuFragment.newInstance(), R.id.main_container, TRANSITION_NONE);
        }
    }

    private void onEditClicked(View view) {
        if(playType==VideoPlayerFragment.PLAY_TYPE_HOME) {
            Intent intent = new Intent();
            intent.putExtra("key_video_created", true);
            requireActivity().setResult(Activity.RESULT_OK, intent);
            requireActivity().finish();
        } else {
            // Two pops remove this screen and the entry added before it.
            requireActivity().getSupportFragmentManager().popBackStack();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void onMainClicked(View view) {
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void setupViews() {

        // getArguments is assumed non-null, which holds when the fragment is created through
        // newInstance.
        draftId = getArguments().getInt("key_draft_id", 0);
        playType = getArguments().getInt("key_type_play_video", 0);

        findView(R.id.view_back_to_edit).setOnClickListener(this::onEditClicked);
        findView(R.id.view_back_to_home).setOnClickListener(this::onHomeClicked);
        findView(R.id.view_main).setOnClickListener(this::onMainClicked);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exit_video_play, container, false);
    }
}
