/*
 * Lets the user pick a start and end time within one video, preview that range, and save it as a
 * new file by running ffmpeg with stream copy. setupViews wires the screen in order: it binds
 * views, loads the arguments and any saved trim state into the two seek bars, then sets up the
 * player and the folder broadcast receiver. The step buttons move either end of the range by the
 * current step size, and the player's progress callback keeps the position bar in step and stops
 * at the range end. Saving checks the range and the name, then runs ffmpeg on a background
 * executor while the global log callback feeds a progress dialog. On success it records the file,
 * stores the trim state and replaces this screen with the player.
 */
package com.landaria.slideshow.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.AppConstants;
import com.landaria.slideshow.util.FfmpegTask;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.landaria.slideshow.custom.RangeSeekBar;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.BetterVideoCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.core.AdBannerBuilder;
import app.core.DraftManager;
import core.FfmpegCallback;
import app.core.FolderDialogListener;

/**
 * Views, the video's path and duration from the arguments, the chosen step and the output path are
 * all held in fields, because the click handlers, the player callback and the ffmpeg callback each
 * read and change them.
 */
public class TrimVideoFragment extends BaseNavigationFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnLongClickListener, FolderDialogListener {
    private static final String FILE_NAME_PREFIX = "VC_";
    private RangeSeekBar rangeSeekBar;
    private TextView startText;
    private TextView endText;
    private View controlView;
    private TextView startRangeText;
    private TextView endRangeText;
    private TextView audioText;
    private TextView artistText;
    private TextView extensionText;
    private TextView exportPathText;
    private TextView timeText;
    private SeekBar seekBar;
    private EditText nameInput;
    private ImageView playButton;
    private BetterVideoPlayer videoPlayer;
    /**
     * Produces a sortable timestamp with no separators inside the date or the time, used for the
     * default output name.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * An empty value makes prepareOutputPath fall back to the default folder. initViewData sets
     * the default folder, and the folder broadcast or a restored state replaces it.
     */
    private String savePath = "";
    private View folderButton;
    private String videoPath;
    private String videoTitle;
    private String extension;
    private long videoDuration;
    /**
     * Set when saved state was loaded. It turns off autoplay and makes the first progress event
     * seek to the saved position instead of reporting the player's own position.
     */
    private boolean restoring = false;
    private Handler handler;
    /**
     * Goes false as soon as the fade-out starts, so a tap during the fade already counts as
     * hidden.
     */
    private boolean controlsVisible = true;
    /**
     * Set when playback ends and cleared when it starts again, so that a tap on the video area can
     * bring the play button back after completion.
     */
    private boolean completed = false;
    private static final String DEFAULT_TIME_TEXT = "00:00.0";
    /**
     * Once the player reports an error, every click only shows the "cannot cut" message.
     */
    private boolean hasError = false;
    /**
     * Receives the folder chosen in the folder picker and copies the same extra into both the save
     * path and the visible path label.
     */
    private BroadcastReceiver folderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ISlideshowMakeraction_choose_folder":
                    savePath = intent.getStringExtra("path_save_file");
                    exportPathText.setText(intent.getStringExtra("path_save_file"));
                    break;
            }
        }
    };
    //ffmpeg cut video
    private String ffmpegOutput = null;
    /**
     * The step-precision dialog. dismissDialog and onStepSelected close it through this field, not
     * through their dialog parameter.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    /**
     * These three arrays run in parallel and stepIndex indexes all of them, so they must keep the
     * same length and order. For example, index 2 means the label "5s" and 5000 ms.
     */
    private float[] stepSeconds = {0.1f, 1f, 5f, 10f, 20f, 30f, 60f};
    private String[] stepLabels = {"0.1s", "1s", "5s", "10s", "20s", "30s", "60s"};
    private long[] stepMillis = {100, 1000, 5000, 10000, 20000, 30000, 60000};
    private int stepIndex = 0;
    /**
     * Starts at 100 ms. cycleStep, onStepSelected and the restore in initViewData each keep it
     * equal to stepMillis[stepIndex].
     */
    private long stepSize = stepMillis[stepIndex];
    /**
     * Holds the folder while prepareOutputPath builds it, then the full file path. cancelTrim and
     * the ffmpeg callback delete this file on cancel or failure.
     */
    private String outputPath = null;
    private String outputTitle = null;
    /**
     * Reset by prepareOutputPath and set by cancelTrim. The success branch of the ffmpeg callback
     * checks it and drops the result after a cancel.
     */
    private boolean cancelled = false;
    private ProgressDialog progressDialog;
    /**
     * Marks progress messages, and arg1 carries the percentage from 1 to 100.
     */
    private static final int MSG_PROGRESS = 0x2a;
    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. Progress computed in the ffmpeg log callback is therefore applied to the dialog on
     * that thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                // A message can arrive after the fragment has been detached, and then the dialog
                // is left alone.
                if (!isAdded()) return;
                if (progressDialog != null) {
                    progressDialog.setProgress(msg.arg1);
                }
            }
        }
    };

    /**
     * Moves the range start, the position bar, both start labels and the preview together. Both
     * start step buttons use it.
     */
    private void setStartPosition(int position) {
        startText.setText(MediaUtils.formatTime(position));
        startRangeText.setText(MediaUtils.formatTime(position));
        rangeSeekBar.setSelectedMinValue(position);
        seekBar.setProgress(position);
        seekPreview(position);
    }

    /**
     * Appends each ffmpeg log line to ffmpegOutput for parsing when the run completes, and turns
     * the encoded time in the line into a percentage of the selected range.
     */
    private void handleFfmpegLog(LogMessage log) {
        if (log.getText() != null) {
            Logger.debug("xxx cancel: progressString " + ffmpegOutput);
            ffmpegOutput += "\n" + log.getText();
            try {
                // The selected range in milliseconds, divided by 1000 below to match the seconds
                // from the log. For example, 1000 to 11000 ms gives 10 s.
                long durationMs = rangeSeekBar.getSelectedMaxValue().longValue() - rangeSeekBar.getSelectedMinValue().longValue();
                // The (int) cast drops fractions of the parsed time before the division. With a 10
                // s range, a line at 5.7 s counts as 5, giving 0.5.
                float progress = (int) app.core.MediaUtils.parseEncodedTime(log.getText(), durationMs / 1000) / ((float) (durationMs) / 1000);
                Message msg = new Message();
                msg.what = MSG_PROGRESS;
                float percent = progress * 100;
                msg.arg1 = (int) percent;
                // Results of zero or less and results above 100 send nothing, so the bar only
                // moves forward within its range.
                if (percent > 0 && percent <= 100) {
                    progressHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                // A line that fails to parse is only printed, so logging and the run carry on.
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancel button of the progress dialog. It ignores its arguments and stops the run.
     */
    private void onCancelClicked(final DialogInterface dialog, final int position) {
        cancelTrim();
    }

    /**
     * Clears ffmpeg's statistics before a new run. The dialog cannot be closed with Back, only
     * with its Cancel button, which goes through cancelTrim.
     */
    private void showProgressDialog() {
        Config.resetStatistics();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onCancelClicked(dialog, which));
        progressDialog.show();
    }

    /**
     * Called only after a successful save. initViewData reads these keys the next time the screen
     * opens. The position bar's progress is stored under the duration key, and the step is stored
     * by index rather than in milliseconds.
     */
    private void saveTrimState() {
        PreferenceUtils.putBoolean(requireContext(), "key_save_state_trim_video", true);
        PreferenceUtils.putInt(requireContext(), "key_video_duration", seekBar.getProgress());
        PreferenceUtils.putInt(requireContext(), "key_range_time", stepIndex);
        PreferenceUtils.putString(requireContext(), "key_path_save", exportPathText.getText().toString());
        PreferenceUtils.putInt(requireContext(), "key_start_range", rangeSeekBar.getSelectedMinValue().intValue());
        PreferenceUtils.putInt(requireContext(), "key_end_range", rangeSeekBar.getSelectedMaxValue().intValue());
    }

    /**
     * Cancels any running fade so a fade-in cannot overlap, then fades from fully visible to
     * transparent and sets the button GONE when the fade ends.
     */
    private void hidePlayButton() {
        controlsVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The null check covers the fade ending after the view reference is gone.
                if (playButton != null) playButton.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Runs while the range bar is dragged. A zero-length range only shows a warning and is still
     * applied. The preview follows the new start, not the end.
     */
    private void onRangeChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        if (maxValue.longValue() - minValue.longValue() == 0) {
            Toast.makeText(requireContext(), getString(R.string.msg_music_duration_equal_0), Toast.LENGTH_SHORT).show();
        }
        startRangeText.setText(MediaUtils.formatTime(minValue.longValue()));
        endRangeText.setText(MediaUtils.formatTime(maxValue.longValue()));
        startText.setText(MediaUtils.formatTime(minValue.longValue()));
        seekPreview((int) minValue.longValue());
    }

    /**
     * Uses the default folder when no path was chosen and creates the folder if it is missing. It
     * then appends the title and the extension that MediaUtils.getFileExtension gives for the
     * source video.
     */
    private void prepareOutputPath(String title) {
        // Cleared here so that a cancel of an earlier run cannot suppress this run's result.
        cancelled = false;
        if (savePath.equals("")) {
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ISlideshowMaker/";
        } else {
            outputPath = savePath;
        }
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }
        outputPath = outputPath + title + MediaUtils.getFileExtension(videoPath);
    }

    /**
     * Loads a banner into the layout_ad_banner container, using the unit ID from resources.
     */
    private void loadBannerAd() {
        FrameLayout frameLayout = findView(R.id.layout_ad_banner);
        AdBannerBuilder.create(requireActivity(), frameLayout).withAdUnitId(getString(R.string.admob_banner_id)).load();
    }

    /**
     * Sets the flag before cancelling ffmpeg so the completion callback ignores whatever result
     * arrives. It then deletes any partly written output and closes the dialog.
     */
    private void cancelTrim() {
        cancelled = true;
        FFmpeg.cancel();
        if (outputPath != null) {
            new java.io.File(outputPath).delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike setStartPosition, this changes only the range bar and its end label. The player and
     * the position bar stay where they are.
     */
    private void setEndPosition(int position) {
        rangeSeekBar.setSelectedMaxValue(position);
        endRangeText.setText(MediaUtils.formatTime(position));
    }

    /**
     * Refuses an empty range. Otherwise it starts playback and seeks to the position bar's value,
     * and onProgress pauses playback once it reaches the range end.
     */
    private void playSelection() {
        if (rangeSeekBar.getSelectedMaxValue().longValue() - rangeSeekBar.getSelectedMinValue().longValue() == 0) {
            Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.start();
            videoPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Checks run in order: range length, empty name, then invalid characters. The first failure
     * shows a message and nothing is written.
     */
    private void validateAndSave() {
        int startTime = Integer.parseInt(rangeSeekBar.getSelectedMinValue() + "");
        int endTime = Integer.parseInt(rangeSeekBar.getSelectedMaxValue() + "");
        // Only an empty range is refused, in milliseconds: 1200 to 1900 ms passes.
        if (endTime - startTime <= 0) {
            Toast.makeText(getContext(), getString(R.string.msg_music_duration_equal_0), Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is trimmed, so a name of only spaces counts as empty and outer spaces never
        // reach the file name.
        String inputTitle = nameInput.getText().toString().trim();
        if (inputTitle.isEmpty()) {
            Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (app.core.MediaUtils.containsInvalidChar(inputTitle)) {
            Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
            return;
        }
        trimAndSave(inputTitle);
    }

    /**
     * Clears focus from the name field before popping this screen off the back stack.
     */
    private void onNavigationClick(View v) {
        nameInput.clearFocus();
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Closes the dialog held in the field, which showStepDialog alone assigns.
     */
    private void dismissDialog(DialogInterface dialog, int which) {
        this.dialog.dismiss();
    }

    /**
     * Builds a new single-choice dialog each time, with the current step preselected. Picking an
     * item applies it at once, and the positive button, labelled Cancel, only closes the dialog.
     */
    private void showStepDialog() {
        this.dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        this.dialogBuilder.setTitle(getString(R.string.precision));
        this.dialogBuilder.setSingleChoiceItems(stepLabels, stepIndex, (dialog, position) -> onStepSelected(dialog, position));
        this.dialogBuilder.setPositiveButton(android.R.string.cancel, (dialog, which) -> dismissDialog(dialog, which));
        this.dialog = this.dialogBuilder.create();
        this.dialog.show();
    }

    /**
     * Inside the last second of the video, the preview seeks one second earlier. With a 10000 ms
     * video, 9500 seeks to 8500 and 8999 seeks to 8999.
     */
    private void seekPreview(int positionMs) {
        if (videoPlayer != null) {
            if (positionMs >= videoDuration - 1000) {
                videoPlayer.seekTo(positionMs - 1000);
            } else {
                videoPlayer.seekTo(positionMs);
            }
        }
    }

    private void pausePlayer() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /**
     * Moves the end one step later, clamped to the video length. With a 10000 ms length and a 5000
     * ms step, an end of 6000 becomes 10000, an end of 5000 becomes 10000 and an end of 4000
     * becomes 9000.
     */
    private void addEndTime() {
        long currentEnd = rangeSeekBar.getSelectedMaxValue().intValue();
        long available = rangeSeekBar.getAbsoluteMaxValue().longValue() - stepSize;
        int newEnd = (int) currentEnd > available ? rangeSeekBar.getAbsoluteMaxValue().intValue() : (int) (currentEnd + stepSize);
        setEndPosition(newEnd);
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * The library's own controls are hidden and disabled, so the fragment's play button and the
     * position bar drive playback. Autoplay is off while restoring so the saved position is not
     * overrun. Nearly all behaviour lives in the callback below.
     */
    private void setupPlayer() {
        Uri uri = Uri.fromFile(new java.io.File(videoPath));
        videoPlayer = findView(R.id.bvp);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.disableControls();
        videoPlayer.setAutoPlay(!this.restoring);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The icon follows the playing state. Playing starts the 2-second timer that fades
                // the button out, and stopping shows the button again.
                playButton.setImageResource(isPlaying ? R.drawable.ic_btn_pause : R.drawable.ic_btn_play);
                if (isPlaying) {
                    scheduleHidePlayButton();
                } else {
                    showControlsAnimated();
                }
            }

            @Override
            public void onProgress(int currentPosition, BetterVideoPlayer player) {
                // The first progress event after a restore seeks to the saved position and clears
                // the flag. A position within the last second seeks to 100 ms before the end, so a
                // 10000 ms video with 9500 saved seeks to 9900.
                if (restoring) {
                    restoring = false;
                    videoPlayer.seekTo(seekBar.getProgress() >= videoPlayer.getDuration() - 1000 ? videoPlayer.getDuration() - 100 : seekBar.getProgress());
                    startText.setText(MediaUtils.formatTime(seekBar.getProgress()));
                    seekBar.setProgress(seekBar.getProgress());
                } else {
                    startText.setText(MediaUtils.formatTime(currentPosition));
                    seekBar.setProgress(currentPosition);
                    // Reaching or passing the range end pauses playback and rewinds to the range
                    // start, so each play covers only the selection and the next one begins at its
                    // start.
                    if (currentPosition >= rangeSeekBar.getSelectedMaxValue().longValue()) {
                        int minValue = rangeSeekBar.getSelectedMinValue().intValue();
                        videoPlayer.pause();
                        videoPlayer.seekTo(minValue);
                        startText.setText(MediaUtils.formatTime(minValue));
                        seekBar.setProgress(minValue);
                    }
                }
            }

            @Override
            public void onBuffering(BetterVideoPlayer player, boolean buffering) {

            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                completed = false;
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Marks completion so a tap on the video area shows the button, and resets the
                // icon to play.
                completed = true;
                playButton.setImageResource(R.drawable.ic_btn_play);
                showControlsAnimated();
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                // Marks the error so later clicks are refused, then leaves the screen. The try
                // block covers requireActivity throwing when the fragment is no longer attached.
                hasError = true;
                Logger.debug("xxx onError video");
                try {
                    requireActivity().getSupportFragmentManager().popBackStack();
                    Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onStateChanged(int newState) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player) {

            }
        });


    }

    /**
     * Runs the command on AsyncTask's shared thread pool instead of the default serial executor,
     * so it does not wait behind other queued tasks.
     */
    public static void executeFfmpeg(final FfmpegCallback ffmpegCallback, final String[] command) {
        new FfmpegTask(command, ffmpegCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Creates the handler on first use and otherwise clears everything pending on it, so only the
     * latest 2-second timer can hide the button.
     */
    private void scheduleHidePlayButton() {
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(() -> hidePlayButton(), 2000);
    }

    /**
     * Steps forward through the precisions and wraps from the last (60 s) back to the first (0.1
     * s), keeping the step size and label in line with the index.
     */
    private void cycleStep() {
        if (stepIndex == stepMillis.length - 1) {
            stepIndex = 0;
        } else {
            stepIndex++;
        }
        stepSize = stepMillis[stepIndex];
        timeText.setText(stepLabels[stepIndex]);
    }

    private void registerFolderReceiver() {
        // The action must match the one checked in folderReceiver. onDestroy unregisters the
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ISlideshowMakeraction_choose_folder");
        // Not exported (below API 33, the sender must hold the app's signature permission), so only
        // broadcasts from within the app update the save folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(folderReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(folderReceiver, intentFilter, AppConstants.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * initViewData reads these argument keys back. The duration is in milliseconds and becomes the
     * maximum of both seek bars.
     */
    public static TrimVideoFragment newInstance(String path, String title, long duration) {
        Bundle args = new Bundle();
        args.putString("key_video_path", path);
        args.putString("key_video_title", title);
        args.putLong("key_video_duration", duration);
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Cleared before each run so that parsing on completion sees only this run's log.
     */
    private void clearFfmpegOutput() {
        ffmpegOutput = null;
    }

    /**
     * Leaves an empty range alone. Otherwise it moves the end one step earlier through
     * setEndPosition, without moving the player.
     */
    private void subtractEndTime() {
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }
        long currentEnd = rangeSeekBar.getSelectedMaxValue().intValue();
        int newEnd = rangeSeekBar.getSelectedMinValue().intValue();
        // Floors at the start: an end of 3000 with a 5000 ms step and a start of 1000 becomes 1000.
        if (currentEnd - stepSize > newEnd) {
            newEnd = (int) (currentEnd - stepSize);
        }
        setEndPosition(newEnd);
    }

    /**
     * Refuses to overwrite an existing file and tells the user, so the save stops before ffmpeg
     * runs.
     */
    private boolean outputFileExists() {
        java.io.File outputFile = new java.io.File(outputPath);
        if (outputFile.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Cancels pending hide timers and fades the button from transparent to visible.
     * setListener(null) removes the listener left by hidePlayButton, which would otherwise set the
     * button GONE when this fade ends.
     */
    private void showControlsAnimated() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        controlsVisible = true;
        playButton.animate().cancel();
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Puts -ss before -i to seek the input, gives -t the length in seconds and copies both streams
     * without re-encoding. A range of 1500 to 4000 ms passes a duration of 2.5.
     */
    private void trimAndSave(String title) {
        prepareOutputPath(title);
        if (outputFileExists()) {
            return;
        }
        long startMs = rangeSeekBar.getSelectedMinValue().longValue();
        long endMs = rangeSeekBar.getSelectedMaxValue().longValue();
        double durationSeconds = (double) (endMs - startMs) / 1000;
        String[] command = new String[]{"-ss", "" + MediaUtils.formatTime(startMs), "-i", videoPath, "-t", "" + durationSeconds, "-c:v", "copy", "-c:a", "copy", outputPath};
        clearFfmpegOutput();
        showProgressDialog();
        // Stored in a field because the completion callback reads it after this method has
        // returned.
        outputTitle = title;
        Logger.info("xxx video title: " + outputTitle);
        executeFfmpeg(new FfmpegCallback() {
            @Override
            public void onComplete(int returnCode, String failText) {
                // Return code 0 with the flag set means a cancel raced the finish. The file was
                // already deleted, so nothing more happens.
                if (returnCode == 0) {
                    if (cancelled) {
                        return;
                    }
                    Logger.info("xxx string cut: " + ffmpegOutput);
                    // Keeps the second word of the parsed resolution text only when it has exactly
                    // two space-separated words. "a b" gives "b", while "a" or "a b c" gives
                    // "unknown".
                    String output = MediaUtils.parseResolution(ffmpegOutput);
                    Logger.debug("xxx resolution: 111111111" + output);
                    output = TextUtils.isEmpty(output) ?
                            "unknown" :
                            output.split(" ").length == 2 ?
                                    output.split(" ")[1] :
                                    "unknown";
                    // A zero return code still counts as failure if the collected log holds a
                    // failure reason or an error line. In that case the output is deleted and an
                    // error is shown.
                    failText = MediaUtils.getFailureReason(ffmpegOutput);
                    String errorLine = MediaUtils.getErrorLine(ffmpegOutput);
                    if (!TextUtils.isEmpty(failText) || !TextUtils.isEmpty(errorLine)) {
                        if (new java.io.File(outputPath).exists()) {
                            new File(outputPath).delete();
                        }
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                    } else {
                        // The media item takes its duration, size and time from the written file.
                        MediaItem mediaItem = new MediaItem(outputPath, outputTitle, MediaUtils.getVideoDuration(outputPath), new java.io.File(outputPath).length(), System.currentTimeMillis());
                        mediaItem.resolution = output;
                        // A null URI from the media store is kept as a null string rather than
                        // failing the save.
                        Uri uri = MediaUtils.addVideoToMediaStore(getContext(), outputPath, outputTitle, output, 0L);
                        mediaItem.uri = uri == null ? null : uri.toString();
                        DraftManager.getInstance(getContext()).addMediaItem(mediaItem);
                        Toast.makeText(getContext(), getString(R.string.create_file) + outputPath, Toast.LENGTH_SHORT).show();
                        try {
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The trim state is stored and the pan input mode set in bindViews is
                        // undone before this screen is replaced by the player in edit mode.
                        saveTrimState();
                        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        replaceFragmentSafely(VideoPlayerFragment.newInstance(outputPath, VideoPlayerFragment.PLAY_TYPE_EDIT, -1), R.id.main_container, TRANSITION_NONE);
                    }
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    // A cancel needs no cleanup here, because cancelTrim has already deleted the
                    // file and closed the dialog.
                    Logger.debug("xxx cancel: 111111111111111");
                } else {
                    // Any other code deletes a partial file and closes the dialog. The try block
                    // keeps a failure there from stopping the message.
                    try {
                        if (new java.io.File(outputPath).exists()) {
                            new File(outputPath).delete();
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }
            }
        }, command);
    }

    /**
     * Does the same as cycleStep but jumps to the chosen index, then closes the dialog.
     */
    private void onStepSelected(DialogInterface dialog, int position) {
        stepSize = stepMillis[position];
        stepIndex = position;
        timeText.setText(stepLabels[position]);
        this.dialog.dismiss();
    }

    private void addStartTime() {
        // Does nothing while start and end coincide; otherwise moves start one step later, at most
        // to the end.
        if (rangeSeekBar.getSelectedMinValue().equals(rangeSeekBar.getSelectedMaxValue())) {
            return;
        }
        long currentStart = rangeSeekBar.getSelectedMinValue().intValue();
        int newStart = (int) Math.min(currentStart + stepSize, rangeSeekBar.getSelectedMaxValue().longValue());
        setStartPosition(newStart);
    }

    /**
     * Unlike addStartTime, this runs even on an empty range. A start equal to the step size also
     * drops to 0, so 5000 with a 5000 ms step becomes 0. setStartPosition moves the preview as
     * well.
     */
    private void subtractStartTime() {
        long currentStart = rangeSeekBar.getSelectedMinValue().intValue();
        int newStart = 0;
        // Floors at 0: a start of 3000 with a 5000 ms step becomes 0.
        if (currentStart > stepSize) {
            newStart = (int) (currentStart - stepSize);
        }
        setStartPosition(newStart);
    }


    /**
     * With no arguments nothing is loaded. Otherwise the range starts as the whole video, and
     * saved state is applied on top only when its flag is set.
     */
    private void initViewData() {
        if (getArguments() == null) return;
        videoPath = getArguments().getString("key_video_path");
        videoTitle = getArguments().getString("key_video_title");
        videoDuration = getArguments().getLong("key_video_duration");
        extension = MediaUtils.getFileSuffix(videoPath);
        seekBar.setMax((int) videoDuration);
        // The range bar and the position bar share the same millisecond scale, 0 to the duration.
        rangeSeekBar.setRangeValues(0, (int) videoDuration);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue((int) videoDuration);
        rangeSeekBar.setOnRangeSeekBarChangeListener((bar, minValue, maxValue) -> onRangeChanged(bar, minValue, maxValue));
        // The default name is the prefix followed by the current timestamp.
        String defaultTitle = FILE_NAME_PREFIX + dateFormat.format(System.currentTimeMillis());
        nameInput.setText(defaultTitle);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so Enter, the Done action or an unknown key code each
                // hides the keyboard and consumes the event.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
                    MediaUtils.hideKeyboard(getActivity());
                    return true;
                }
                return false;
            }
        });
        // The default folder replaces the empty initial value, so prepareOutputPath's empty-path
        // branch is not reached through this screen's own setup.
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + java.io.File.separator + "ISlideshowMaker" + java.io.File.separator;
        audioText.setText(videoTitle);
        artistText.setText(videoTitle);
        startText.setText(DEFAULT_TIME_TEXT);
        startRangeText.setText(DEFAULT_TIME_TEXT);
        extensionText.setText(extension);
        endText.setText(MediaUtils.formatTime(videoDuration));
        endRangeText.setText(MediaUtils.formatTime(videoDuration));
        if (PreferenceUtils.getBoolean(requireContext(), "key_save_state_trim_video")) {
            restoring = true;
            String path = PreferenceUtils.getString(requireContext(), "key_path_save");
            int videoTime = PreferenceUtils.getInt(requireContext(), "key_video_duration");
            int rangeIndex = PreferenceUtils.getInt(requireContext(), "key_range_time");
            int startRange = PreferenceUtils.getInt(requireContext(), "key_start_range");
            int endRange = PreferenceUtils.getInt(requireContext(), "key_end_range");
            // Each stored zero is treated as not saved and keeps the default set above. Zero is
            // also the default for the position, the step index and the range start.
            if (videoTime != 0) {
                startText.setText(MediaUtils.formatTime(videoTime));
                seekBar.setProgress(videoTime);
            }
            if (path != null) {
                savePath = path;
                exportPathText.setText(path);
            }
            if (rangeIndex != 0) {
                stepIndex = rangeIndex;
                stepSize = stepMillis[rangeIndex];
                timeText.setText(stepLabels[rangeIndex]);
            }
            if (startRange != 0) {
                startRangeText.setText(MediaUtils.formatTime(startRange));
                rangeSeekBar.setSelectedMinValue(startRange);
            }
            if (endRange != 0) {
                rangeSeekBar.setSelectedMaxValue(endRange);
                endRangeText.setText(MediaUtils.formatTime(endRange));
            }
            // Clearing the flag means the restore happens only once for each successful save.
            PreferenceUtils.putBoolean(requireContext(), "key_save_state_trim_video", false);
            PreferenceUtils.putInt(requireContext(), "key_video_duration", 0);
            PreferenceUtils.putInt(requireContext(), "key_range_time", 0);
            PreferenceUtils.putString(requireContext(), "key_path_save", null);
        }
    }

    private boolean isVideoPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    /**
     * The keyboard pans the window instead of resizing it while this screen is shown. onDestroy
     * and the success path set resize again.
     */
    private void bindViews() {
        registerFfmpegLogCallback();
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        controlView = findView(R.id.view_control);
        controlView.setOnClickListener(this);
        nameInput = findView(R.id.edt_input_name);
        playButton = findView(R.id.iv_play);
        playButton.setOnClickListener(this);
        folderButton = findView(R.id.iv_folder_export);
        folderButton.setOnClickListener(this);
        startText = findView(R.id.tv_start);
        endText = findView(R.id.tv_end);
        startRangeText = findView(R.id.tv_start_range);
        endRangeText = findView(R.id.tv_end_range);
        audioText = findView(R.id.tv_audio);
        artistText = findView(R.id.tv_artist);
        extensionText = findView(R.id.tv_extension);
        exportPathText = findView(R.id.tv_show_export_path);
        timeText = findView(R.id.edt_input_time);
        timeText.setOnClickListener(this);
        timeText.setOnLongClickListener(this);
        rangeSeekBar = findView(R.id.range_seekbar);
        seekBar = findView(R.id.seekbar);
        // Only releasing the position bar seeks, through onStopTrackingTouch.
        seekBar.setOnSeekBarChangeListener(this);
        findView(R.id.iv_save).setOnClickListener(this);
        findView(R.id.iv_add_start_time).setOnClickListener(this);
        findView(R.id.iv_add_end_time).setOnClickListener(this);
        findView(R.id.iv_minus_end_time).setOnClickListener(this);
        findView(R.id.iv_minus_start_time).setOnClickListener(this);
        findView(R.id.view_seekbar).setOnClickListener(this);
        ((Toolbar) findView(R.id.toolbar)).setNavigationOnClickListener(v -> onNavigationClick(v));
    }

    @Override
    public void onFolderNameRequired() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInvalidFolderName() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFolderCreated(String name, String path) {

    }

    @Override
    public void onDialogCancel() {

    }

    @Override
    public void setupViews() {
        loadBannerAd();
        bindViews();
        initViewData();
        setupPlayer();
        registerFolderReceiver();
        registerFfmpegLogCallback();
    }

    /**
     * The ffmpeg log callback is a single global setting, so each call replaces the previous one
     * and this fragment receives every run's log until onDestroy clears it.
     */
    public void registerFfmpegLogCallback() {
        Config.enableLogCallback(log -> handleFfmpegLog(log));
    }

    /**
     * An earlier player error blocks every button. Otherwise the view ID picks the action.
     */
    @Override
    public void onClick(View v) {
        if (hasError) {
            Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.edt_input_time:
                cycleStep();
                break;
            case R.id.iv_folder_export:
                // Hides the keyboard and pauses before adding the folder picker on top, so this
                // screen keeps its state and gets the result as a broadcast.
                InputMethodManager inputService = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputService.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                pausePlayer();
                addFragmentSafely(SelectFolderFragment.newInstance(), R.id.main_container, TRANSITION_NONE);
                break;
            case R.id.iv_add_end_time:
                addEndTime();
                break;
            case R.id.iv_add_start_time:
                addStartTime();
                break;
            case R.id.iv_play:
                playSelection();
                break;
            case R.id.iv_minus_end_time:
                subtractEndTime();
                break;
            case R.id.iv_minus_start_time:
                subtractStartTime();
                break;
            case R.id.iv_save:
                // The keyboard is hidden and playback paused before validation, so a save never
                // starts while the video plays.
                MediaUtils.hideKeyboard(getActivity());
                pausePlayer();
                validateAndSave();
                break;
            case R.id.view_control:
                // While playing, a tap shows the button if it is hidden or playback had completed,
                // and in every case restarts the 2-second hide timer. While paused, a tap only
                // shows a hidden button.
                if (isVideoPlaying()) {
                    if (!isControlsVisible() || completed) {
                        showControlsAnimated();
                        scheduleHidePlayButton();
                    } else {
                        scheduleHidePlayButton();
                    }
                } else {
                    if (!isControlsVisible()) {
                        showControlsAnimated();
                    }
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the trim layout. Wiring happens later in setupViews.
        return inflater.inflate(R.layout.fragment_trim_video, container, false);
    }

    @Override
    public void onDestroy() {
        // The log callback is global and would keep this closed screen for later ffmpeg runs.
        Config.enableLogCallback(null);
        // requireActivity throws once the fragment is detached, and unregisterReceiver throws for
        // a receiver that is not registered, so both are caught.
        try {
            MediaUtils.hideKeyboard(requireActivity());
            requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            requireContext().unregisterReceiver(folderReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for every view, which consumes the long press so no click follows. Only the
        // step label opens the dialog.
        if (v.getId() == R.id.edt_input_time) {
            showStepDialog();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen leaves the foreground, for example while the folder picker covers
        // it.
        pausePlayer();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Nothing goes into the bundle, because trim state is kept in preferences and only after a
        // successful save.
        super.onSaveInstanceState(outState);
        Logger.debug("xxx onSaveInstanceState");
    }

    @Override
    public void onStop() {
        // Clears the no-limits layout flag on the activity window as this screen stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        super.onStop();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Uses the same last-second rule as seekPreview: with a 10000 ms video, releasing at 9600
        // seeks to 8600.
        if (videoPlayer != null) {
            if (seekBar.getProgress() >= videoDuration - 1000) {
                videoPlayer.seekTo(seekBar.getProgress() - 1000);
            } else {
                videoPlayer.seekTo(seekBar.getProgress());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only logs whether the view is fresh or re-created. The screen itself is built in
        // setupViews.
        super.onViewCreated(view, savedInstanceState);
        Logger.debug("onViewCreated " + (savedInstanceState == null));
    }
}
