/*
 * Shows a finished video with a thumbnail loaded by Glide, a play button that opens
 * ExoPlayerActivity, share buttons that send the file to a named app package, and a native ad
 * banner. newInstance packs the path, play type and draft id into arguments, and setupViews reads
 * them back before wiring the buttons. The home button depends on the play type: PLAY_TYPE_HOME
 * deletes a positive draft id and restarts MainActivity in a fresh task, while any other type
 * clears the back stack and shows MainMenuFragment. Back navigation does not pop this fragment; it
 * adds ExitVideoPlayFragment on top. Destroying the fragment empties the temp folder.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.activity.MainActivity;
import com.landaria.slideshow.exoplayer.ExoPlayerActivity;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

import app.core.DraftManager;
import app.core.FileProviderHelper;
import core.FolderCleaner;
import core.NativeAdLoader;

public class VideoPlayerFragment extends BaseNavigationFragment implements View.OnClickListener {
    /**
     * Values for playType; onHomeClick compares only against PLAY_TYPE_HOME.
     */
    public static final int PLAY_TYPE_HOME = 0;
    public static final int PLAY_TYPE_EDIT = 1;
    private ImageView previewImage;
    private String videoPath;
    private int playType = PLAY_TYPE_HOME;
    /**
     * Id of the draft that onHomeClick deletes for home-type play, and only when the id is above
     * zero.
     */
    private int draftId = 0;


    /**
     * These argument keys must match the ones setupViews reads.
     */
    public static VideoPlayerFragment newInstance(String path, int playType, int draftId) {
        Bundle args = new Bundle();
        args.putString("key_video_path", path);
        args.putInt("key_type_play_video", playType);
        args.putInt("key_draft_id", draftId);
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The banner container becomes visible when an ad loads and is hidden when loading fails.
     */
    private void setupAdBanner() {
        FrameLayout frameLayout = findView(R.id.fl_ad_banner);
        NativeAdLoader adLoader = new NativeAdLoader.Builder(getContext())
                .setContainer(frameLayout)
                .setLayoutId(R.layout.layout_ads_progress)
                .setAdUnitId(getString(R.string.admob_native_id))
                .build();
        adLoader.loadAd();
        adLoader.setAdListener(new NativeAdLoader.AdListener() {
            @Override
            public void onAdLoaded() {
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed(int errorCode) {
                frameLayout.setVisibility(View.GONE);
            }
        });
    }

    private void onNavigationClick(View view) {
        // When ExitVideoPlayFragment already fills main_container the click does nothing, so
        // repeated taps do not stack further exit screens.
        if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ExitVideoPlayFragment) {
            return;
        }
        popBackSafely();
    }

    private void onHomeClick(View view) {
        if (playType == PLAY_TYPE_HOME) {
            if (draftId > 0) {
                DraftManager.getInstance(requireContext()).deleteDraft(requireContext(), draftId);
            }
            // NEW_TASK together with CLEAR_TASK removes every activity in the task and starts
            // MainActivity fresh, with an extra that asks it to open its home fragment.
            Intent intent = new Intent(requireContext(), MainActivity.class);
            intent.putExtra("key_open_home_fragment", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }
        // Clear the back stack and show the main menu
        for (int i = 0; i < requireActivity().getSupportFragmentManager().getBackStackEntryCount(); i++) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        // Replaces main_container with MainMenuFragment, tagged with its class name, and records
        // this step on the back stack.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, MainMenuFragment.newInstance(), MainMenuFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void setupViews() {
        // Reads back the three arguments from newInstance; the draft id falls back to -1 only when
        // its key is absent.
        videoPath = getArguments().getString("key_video_path");
        playType = getArguments().getInt("key_type_play_video");
        draftId = getArguments().getInt("key_draft_id", -1);
        previewImage = findView(R.id.iv_preview);
        // Glide loads a still image from the video path into the preview.
        Glide.with(this).load(videoPath).into(previewImage);
        ((Toolbar) findView(R.id.toolbar)).setNavigationOnClickListener(this::onNavigationClick);
        findView(R.id.iv_home).setOnClickListener(this::onHomeClick);
        findView(R.id.btn_share_fb).setOnClickListener(this);
        findView(R.id.btn_share_youtube).setOnClickListener(this);
        findView(R.id.btn_share_twitter).setOnClickListener(this);
        findView(R.id.btn_share_insta).setOnClickListener(this);
        findView(R.id.btn_whatapps).setOnClickListener(this);
        findView(R.id.btn_pinterest).setOnClickListener(this);
        findView(R.id.iv_play).setOnClickListener(this);
        setupAdBanner();
    }

    /**
     * Sends the video to one app package through ACTION_SEND. The file is exposed as a content Uri
     * from FileProviderHelper, with read permission granted. The chooser is started with NEW_TASK
     * so that the given context need not be an activity.
     */
    public void shareToApp(Context context, String packageName) {
        Intent share = new Intent(Intent.ACTION_SEND).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setPackage(packageName);
        share.setType("video/*");
        File file = new File(videoPath);
        Uri uri = FileProviderHelper.getUriForFile(context, file);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, getString(R.string.share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onClick(View v) {
        // Every button first checks videoPath and does nothing when it is null.
        switch (v.getId()) {
            case R.id.iv_play:
                if (videoPath == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), ExoPlayerActivity.class);
                // SINGLE_TOP reuses an ExoPlayerActivity that is already at the top instead of
                // starting another; the file name is sent as the title.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_video_path", videoPath);
                intent.putExtra("key_video_title", (new File(videoPath)).getName());
                startActivity(intent);
                break;
            case R.id.btn_pinterest:
                if (videoPath == null) {
                    return;
                }
                // The share buttons differ only in the package name they pass to shareToApp.
                shareToApp(getContext(), "com.pinterest");
                break;
            case R.id.btn_share_fb:
                if (videoPath == null) {
                    return;
                }
                shareToApp(getContext(), "com.facebook.katana");
                break;
            case R.id.btn_share_insta:
                if (videoPath == null) {
                    return;
                }
                shareToApp(getContext(), "com.instagram.android");
                break;
            case R.id.btn_share_twitter:
                if (videoPath == null) {
                    return;
                }
                shareToApp(getContext(), "com.twitter.android");
                break;
            case R.id.btn_share_youtube:
                if (videoPath == null) {
                    return;
                }
                shareToApp(getContext(), "com.google.android.youtube");
                break;
            case R.id.btn_whatapps:
                if (videoPath == null) {
                    return;
                }
                shareToApp(getContext(), "com.whatsapp");
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onDestroy() {
        // Empties AppFolders.tempFolder each time this fragment is destroyed.
        FolderCleaner.clearFolder(AppFolders.tempFolder);
        super.onDestroy();
    }

    @Override
    public void popBackSafely() {
        // Adds ExitVideoPlayFragment over this one with fade animations, tagged and stacked under
        // this class's name, so the next pop removes the exit screen first.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.main_container, ExitVideoPlayFragment.newInstance(playType, draftId), VideoPlayerFragment.class.getName())
                .addToBackStack(VideoPlayerFragment.class.getName())
                .commit();
    }
}
