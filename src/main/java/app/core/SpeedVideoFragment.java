/*
 * setupViews reads the video's duration and audio flag, wires the buttons, and keeps the speed
 * bar, its label and the timeline on one index into SPEEDS before playback starts in the base
 * class. Timeline changes seek the player and updateProgress moves the timeline's cursor, so the
 * two stay in step both ways. Export runs in order: pause, name dialog, then exportSpeedVideo,
 * which checks the name, derives the output length and starts the service.
 */
package app.core;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.landaria.slideshow.service.ExportService;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videoeditor.FfmpegCommands;
import com.landaria.slideshow.videoeditor.SaveFileDialog;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.landaria.slideshow.view.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Changes the playback speed of the part of a video chosen on the timeline. The video plays in
 * ExoPlayer, the timeline picks the part and the speed bar its rate; saving runs
 * FfmpegCommands.buildSlowMotionCommand through ExportService and shows the export screen.
 */
public class SpeedVideoFragment extends VideoPlayerFragment implements VideoTimelineView.OnProgressChangeListener {
    private static final int PLAYER_ID = 2;
    /** Playback rates shown on the timeline, by speed index (VideoTimelineView's labels). */
    private static final float[] SPEEDS = {0.5f, 0.625f, 0.75f, 0.825f, 1f, 1.25f, 1.5f, 1.75f, 2f};
    /**
     * Index 8 is the last entry of SPEEDS, 2x, so the screen opens at the fastest rate.
     */
    private static final int DEFAULT_SPEED_INDEX = 8;

    private VideoTimelineView timeline;
    private TextView speedText;
    private ImageView playButton;
    private String videoPath;
    private long videoDuration;
    private boolean hasAudio;
    private int speedIndex = DEFAULT_SPEED_INDEX;

    /**
     * uri may be null, in which case setupViews plays the file at path.
     */
    public static SpeedVideoFragment newInstance(String path, String uri, boolean fromEditor) {
        Bundle args = new Bundle();
        args.putString("key_video_path", path);
        args.putString("key_video_uri", uri);
        args.putBoolean("key_from_editor", fromEditor);
        SpeedVideoFragment fragment = new SpeedVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_video, container, false);
    }

    @Override
    public void setupViews() {
        videoPath = getArguments().getString("key_video_path");
        String uri = getArguments().getString("key_video_uri");
        readVideoInfo();
        ((Toolbar) findView(R.id.toolbar)).setNavigationOnClickListener(v -> popBackSafely());
        speedText = findView(R.id.tv_speed);
        playButton = findView(R.id.iv_play);
        playButton.setOnClickListener(v -> togglePlay());
        findView(R.id.iv_save).setOnClickListener(v -> askFileName());
        timeline = findView(R.id.video_timeline);
        timeline.setVideoPath(videoPath);
        timeline.setShowSpeed(true);
        timeline.setCurrentSpeed(speedIndex);
        timeline.setOnProgressChangeListener(this);
        SeekBar speedBar = findView(R.id.speed_bar);
        // With nine rates the bar runs 0 to 8, so its progress is directly an index into SPEEDS.
        speedBar.setMax(SPEEDS.length - 1);
        // Set before the listener below exists, so this does not call setSpeedIndex.
        speedBar.setProgress(speedIndex);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setSpeedIndex(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Needed because the setProgress above ran with no listener; without it the speed label
        // stays empty until the bar moves.
        setSpeedIndex(speedIndex);
        startPlayback(uri != null ? Uri.parse(uri) : Uri.fromFile(new File(videoPath)));
    }

    private void readVideoInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // If the duration is missing, parseLong throws and the catch leaves videoDuration at 0
            // and hasAudio false, since hasAudio is read after it.
            videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSpeedIndex(int index) {
        speedIndex = index;
        timeline.setCurrentSpeed(index);
        // Float concatenation prints the rate as Java formats it: index 2 gives "0.75x" and index
        // 4 gives "1.0x".
        speedText.setText(SPEEDS[index] + "x");
    }

    private void togglePlay() {
        if (playing) {
            pausePlayback();
        } else if (exoPlayer != null) {
            // At or past the end, play restarts from 0 rather than staying at the end.
            if (exoPlayer.getCurrentPosition() >= videoDuration) {
                exoPlayer.seekTo(0);
            }
            playing = true;
            exoPlayer.setPlayWhenReady(true);
            startProgressUpdates();
            onPlayingChanged(true);
        }
    }

    private void askFileName() {
        pausePlayback();
        // The name is VS_ plus the current time as yyyyMMdd_HHmmss; Locale.US keeps the digits
        // ASCII in every device locale.
        String defaultName = "VS_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(System.currentTimeMillis());
        new SaveFileDialog(requireContext(), this::exportSpeedVideo, defaultName, getString(R.string.save)).buildDialog();
    }

    /**
     * The command builder multiplies timestamps by its factor, so a rate of 2x is a factor of 0.5.
     * The part lasts (end - start) * factor afterwards.
     */
    private void exportSpeedVideo(String name) {
        String exportPath = MediaUtils.getSlideshowMakerDcimFolder() + File.separator + name + ".mp4";
        // On Android 10 and above the command writes to the app directory first and both paths go
        // to ExportModel; below that tempPath is null and the command writes straight to
        // exportPath.
        String tempPath = MediaUtils.isAboveAndroid10() ? MediaUtils.getAppDirectory(requireContext()) + File.separator + name + ".mp4" : null;
        // Only the final path is checked; on a clash nothing is started and a toast tells the
        // user.
        if (new File(exportPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        long total = timeline.getVideoDuration();
        long start = timeline.getLeftSelectedDuration();
        long end = timeline.getRightSelectedDuration();
        float factor = 1f / SPEEDS[speedIndex];
        // The untouched parts keep their length and only the chosen part is rescaled: with total
        // 10000, start 2000, end 6000 and 2x, factor is 0.5 and the output lasts 10000 - 4000 +
        // 2000 = 8000.
        long outputDuration = total - (end - start) + (long) ((end - start) * factor);
        String[] cmd = FfmpegCommands.buildSlowMotionCommand(videoPath, tempPath != null ? tempPath : exportPath,
                !hasAudio, factor, start, end, total);
        ExportModel model = new ExportModel(videoPath, exportPath, outputDuration, cmd, ExportModel.ExportType.SPEED, tempPath);
        // ExportService receives the model, command included, as an intent extra.
        requireContext().startService(new Intent(requireContext(), ExportService.class)
                .setAction(ExportService.ExportActions.ACTION_START_EXPORT)
                .putExtra(ExportService.ExportActions.EXTRA_EXPORT_MODEL, model));
        addFragmentSafely(ExportFragmentFactory.create(model), R.id.main_container_all, 0);
    }

    @Override
    public void onProgressChanged(long duration) {
        if (exoPlayer != null) {
            exoPlayer.seekTo(duration);
        }
    }

    @Override
    public void onRangeChanged(boolean isLeft, long duration) {
        // Either range handle seeks the player to that handle's position; isLeft is not used.
        onProgressChanged(duration);
    }

    @Override
    public void onControllerVisibilityChanged(boolean visible) {
    }

    @Override
    public void onPlaybackEnded() {
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        if (playButton != null) {
            playButton.setImageResource(playing ? R.drawable.ic_btn_pause : R.drawable.ic_btn_play);
        }
    }

    @Override
    public void onPlayerPrepared() {
    }

    @Override
    public int getPlayerId() {
        return PLAYER_ID;
    }

    @Override
    protected long getResumePosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return videoDuration;
    }

    @Override
    protected long getUpdateInterval() {
        return 50;
    }

    @Override
    protected void updateProgress(long currentPosition) {
        // Moves the timeline cursor to each position the base class reports.
        timeline.setCurrentDuration(currentPosition);
    }

    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onDestroy() {
        if (timeline != null) {
            timeline.release();
        }
        super.onDestroy();
    }
}
