/*
 * Export progress screen. setupViews reads the ExportModel from the arguments, loads its preview
 * picture, wires the cancel button and registers the fragment as the application's export
 * listener. Each listener callback is posted to a main-looper Handler and dropped if the fragment
 * is no longer added by then. On completion the screen pops itself and opens the video player on
 * the result; on failure or cancel it just pops. onDestroy unregisters the fragment only if it is
 * still the registered listener.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.fragment.VideoPlayerFragment;
import com.landaria.slideshow.service.ExportService;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

/**
 * Shows the progress of the running export (ExportService reports it through the application's
 * ExportListener), lets the user cancel it, and opens the made video when it is done.
 */
public class ExportFragment extends BaseNavigationFragment implements MyApplication.ExportListener {
    /**
     * Every listener callback goes through this handler before touching views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private TextView progressText;

    public static ExportFragment newInstance(ExportModel model) {
        Bundle args = new Bundle();
        // setupViews reads the model back under this same key, so the two strings must match.
        args.putParcelable("extra_export_model", model);
        ExportFragment fragment = new ExportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_export, container, false);
    }

    @Override
    public void setupViews() {
        // Expects the fragment to have been built through newInstance; otherwise the arguments or
        // the model are null here.
        ExportModel model = getArguments().getParcelable("extra_export_model");
        progressBar = findView(R.id.progress);
        progressText = findView(R.id.tv_progress);
        ImageView preview = findView(R.id.iv_preview);
        Glide.with(this).load(new File(model.videoPreviewPath)).into(preview);
        findView(R.id.btn_cancel).setOnClickListener(v -> cancelExport());
        // Registering replaces any earlier listener, so progress updates from here on land on this
        // screen.
        MyApplication.getInstance().setExportListener(this);
    }

    private void cancelExport() {
        // The cancel request reaches the service as an action intent; the screen does not wait for
        // the export to stop and leaves at once.
        requireContext().startService(new Intent(requireContext(), ExportService.class)
                .setAction(ExportService.ExportActions.ACTION_CANCEL));
        popBackSafely();
    }

    private void showProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    @Override
    public void onExportStart() {
        mainHandler.post(() -> {
            // isAdded is checked inside the posted task because the fragment can be detached
            // between the post and the run.
            if (isAdded()) showProgress(0);
        });
    }

    /** Comes from the ffmpeg thread, hence the post. */
    @Override
    public void onProgressChanged(int percent) {
        mainHandler.post(() -> {
            if (isAdded()) showProgress(percent);
        });
    }

    @Override
    public void onExportComplete(String path) {
        mainHandler.post(() -> {
            if (isAdded()) {
                // The export screen is popped first, so the player replaces it in main_container
                // instead of stacking on top of it.
                popBackSafely();
                replaceFragmentSafely(VideoPlayerFragment.newInstance(path, 1, -1), R.id.main_container, 0);
            }
        });
    }

    @Override
    public void onExportFailed() {
        mainHandler.post(() -> {
            if (isAdded()) popBackSafely();
        });
    }

    @Override
    public void onDestroy() {
        // Clears the listener only when it is still this fragment, so a newer export screen that
        // has already registered keeps its callbacks.
        if (MyApplication.getInstance().getExportListener() == this) {
            MyApplication.getInstance().setExportListener(null);
        }
        super.onDestroy();
    }
}
