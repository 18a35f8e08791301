/*
 * Keeps a small card in sync with the first entry of the MusicManager singleton. onViewCreated
 * binds the views and click handlers, fills the card once, then registers a receiver so later
 * broadcasts refill it, and onDestroy unregisters that receiver. Deleting removes entry 0 and may
 * delete its file. Adding hands control to the host activity and pushes SelectMusicFragment onto
 * the back stack.
 */
package com.landaria.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

import app.core.Analytics;
import app.core.MusicManager;

/**
 * Shows the first track in MusicManager and lets the user delete it or open SelectMusicFragment.
 * It refreshes when a music-added broadcast arrives. The host activity must implement
 * OnMusicActionListener, or the casts throw.
 */
public class AddMusicFragment extends Fragment {

    /**
     * Bound in onViewCreated; updateMusicInfo dereferences all three views, so it must not run
     * before they are assigned.
     */
    private TextView musicNameView;
    private TextView musicDurationView;
    private View musicContainer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_music, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        musicNameView = view.findViewById(R.id.tv_music_name);
        musicDurationView = view.findViewById(R.id.tv_music_duration);
        musicContainer = view.findViewById(R.id.view_music);

        view.findViewById(R.id.btn_add_music).setOnClickListener(view1 -> onAddMusicClicked(view1));
        view.findViewById(R.id.iv_delete_music).setOnClickListener(view1 -> onDeleteMusicClicked(view1));

        updateMusicInfo();
       // Registration comes after the views are bound, so a broadcast cannot reach updateMusicInfo
       // while the fields are still null.
       registerMusicReceiver();
    }

    /**
     * Acts only when the list holds at least one track, and always on index 0, the track the card
     * shows. The file check runs before remove(0) because it needs that entry's path.
     */
    private void onDeleteMusicClicked(View view) {
        if (MusicManager.getInstance().getMusicCount() >= 1) {
            String path = MusicManager.getInstance().getMusic(0).path;
            // The bundled default track is kept on disk; other files are deleted

            if (!path.equals(new File(MediaUtils.getDownloadsFolder(requireContext()), "Default music1.mp3").getAbsolutePath())) {
                new File(path).delete();
            }
            // Removal happens before the activity is told and before the card is refreshed, so
            // both see the shortened list; when the last track is removed the card then hides.
            MusicManager.getInstance().remove(0);
            ((OnMusicActionListener)requireActivity()).onMusicDeleted();

            updateMusicInfo();
        }
    }

    /**
     * Created with the fragment and registered in registerMusicReceiver. It only refreshes the
     * card and ignores every other action.
     */
    private BroadcastReceiver musicAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    String action = intent.getAction();
                    if (action != null) {
                        if (action.equals("ISlideshowMakeraction_music_added")) {
                            updateMusicInfo();
                        }
                    }
                }
            }
        }
    };

    /**
     * Tells the host activity first, then replaces the main_layout container with
     * SelectMusicFragment. Adding the transaction to the back stack lets Back return here, and the
     * four animations cover enter, exit, pop-enter and pop-exit.
     */
    private void onAddMusicClicked(View view) {
        ((OnMusicActionListener) requireActivity()).onAddMusicRequested();

        //load select music list
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .replace(R.id.main_layout, SelectMusicFragment.newInstance(), SelectMusicFragment.class.getName())
                .addToBackStack(null)
                .commit();

        // Analytics event
        Analytics.logEvent(AppFolders.ADD_MUSIC_EVENT);

    }

    /**
     * Each view checks the count on its own. With no tracks the card is GONE and both texts are
     * empty; with one or more tracks it shows the title and the formatted duration of entry 0.
     */
    private void updateMusicInfo() {
        Logger.d("xxx music title: 111   " + (MusicManager.getInstance().getMusicCount() >= 1 ? MusicManager.getInstance().getMusic(0).title : ""));
        musicContainer.setVisibility(MusicManager.getInstance().getMusicCount() >= 1 ? View.VISIBLE : View.GONE);
        musicNameView.setText(MusicManager.getInstance().getMusicCount() >= 1 ? MusicManager.getInstance().getMusic(0).title : "");
        musicDurationView.setText(MusicManager.getInstance().getMusicCount() >= 1 ? MediaUtils.formatDuration(MusicManager.getInstance().getMusic(0).duration) : "");
    }

    private void registerMusicReceiver() {
        requireContext().registerReceiver(musicAddedReceiver, new IntentFilter("ISlideshowMakeraction_music_added"));
    }

    /**
     * The try block keeps onDestroy going if unregisterReceiver throws because the receiver is not
     * registered.
     */
    @Override
    public void onDestroy() {
        try {
            requireContext().unregisterReceiver(musicAddedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Replaces the container with the given id, tags the fragment with its class name and adds the
     * change to the back stack with fade animations in both directions.
     */
    private void replaceFragment(int viewId, Fragment fragment) {
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(viewId, fragment, fragment.getClass().getName())
                .addToBackStack(null)
                .commit();

    }

    /**
     * The arguments Bundle stays empty; the fragment reads everything it shows from MusicManager.
     */
    public static AddMusicFragment newInstance() {
        Bundle args = new Bundle();

        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host activity. onMusicDeleted fires after the removal, and
     * onAddMusicRequested fires before the selection screen is pushed.
     */
    public interface OnMusicActionListener {
        void onMusicDeleted();
        void onAddMusicRequested();
    }
}
