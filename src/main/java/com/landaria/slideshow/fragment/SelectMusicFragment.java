/*
 * Lists the device's audio files, lets the user pick one from the list or from the system file
 * picker, and previews it with a single MediaPlayer limited to a range chosen on a RangeSeekBar.
 * The Cut button runs an ffmpeg command that writes that range to a new file, records the file in
 * MusicManager, passes it to the host activity and leaves the screen. The start and end positions
 * in milliseconds are shared by the preview watcher and the cut command. setupViews must run
 * before any selection, because it creates the player, the adapter and the views the other methods
 * use.
 */
package com.landaria.slideshow.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.Statistics;
import com.landaria.slideshow.custom.RangeSeekBar;
import com.landaria.slideshow.model.MusicItem;
import com.landaria.slideshow.model.RecentMusic;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.AdBannerBuilder;
import core.MusicAdapter;
import app.core.MusicManager;

/**
 * The host activity must implement OnMusicSelectedListener, because a successful cut casts
 * requireActivity() to it without a check.
 */
public class SelectMusicFragment extends BaseNavigationFragment implements View.OnClickListener {

    /**
     * The what code for cut-progress messages that the ffmpeg statistics callback sends to
     * progressHandler.
     */
    private static final int MSG_PROGRESS = 43;
    /**
     * Request code that onActivityResult matches to recognise the audio picker's result.
     */
    private static final int REQUEST_CODE_PICK_AUDIO = 1232;

    private MusicAdapter musicAdapter;
    /**
     * Backing list given to the adapter; LoadMusicTask replaces its contents on the main thread
     * once loading ends.
     */
    private List<MusicItem> musicList = new ArrayList<>();
    private RecyclerView rvMusics;

    private TextView tvMusicTitle;
    private ImageView btnPlayPause;

    private ProgressBar progressBar;

    private MediaPlayer mediaPlayer;

    private MusicItem selectedMusic;

    /**
     * Drives progressRunnable every 500 ms while a preview may be running; created with the
     * fragment, so it posts to that thread's looper.
     */
    private Handler handler = new Handler();

    private RangeSeekBar<Integer> rangeSeekBar;

    private TextView tvStartTime;
    private TextView tvEndTime;

    /**
     * Length of the range being cut in milliseconds, fixed when Cut is pressed; it feeds ffmpeg's
     * -t option and the saved RecentMusic entry.
     */
    private int cutDuration;

    private int startPosition;     // milliseconds
    private int endPosition;       // milliseconds
    /**
     * Full length of the selected track, used as the upper bound of the seek bar and restored onto
     * the selected item after a cut.
     */
    private int totalDuration;

    /**
     * Set when the watcher stops playback at endPosition, so the next start rewinds to
     * startPosition and posts the watcher again.
     */
    private boolean needSeek = false;
    /**
     * Set when prepare fails or the player reports an error, and cleared by the next successful
     * selectMusic; while set, both playback and cutting are refused.
     */
    private boolean playError = false;
    /**
     * Blocks a second cut while one runs; it is cleared on each early exit from onCutClick and
     * when ffmpeg fails.
     */
    private boolean processing = false;

    private SearchView searchView;

    private View layoutMusicPlaying;

    private String outputPath;
    private String outputName;

    /**
     * Set after a successful cut, so onResume leaves the screen if the cut finished while the
     * fragment was paused.
     */
    private boolean needRefresh = false;

    private TextView tvNoMusic;
    private TextView tvTotalTime;

    private int sessionCounter = 0;

    private ProgressDialog progressDialog;

    public static SelectMusicFragment newInstance()
    {
        return new SelectMusicFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The folder is created up front so that later code can store files in it; a failure to
        // create the marker file is only logged.
        String musicFolder = MediaUtils.getDownloadsFolder(requireContext());
        File dir = new File(musicFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // keeps the folder out of the media scanner
        File noMediaFile = new File(musicFolder, ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_music, container, false);
    }

    /**
     * The adapter is attached before LoadMusicTask starts, and the player exists before any list
     * click can reach selectMusic.
     */
    @Override
    public void setupViews() {
        tvStartTime = findView(R.id.tv_start_time);
        tvEndTime = findView(R.id.tv_end_time);
        tvTotalTime = findView(R.id.tv_total_time);

        progressBar = findView(R.id.progress_bar);
        tvNoMusic = findView(R.id.tv_no_music);

        // List clicks go through onMusicItemClick to selectMusic.
        musicAdapter = new MusicAdapter(requireContext(), musicList, this::onMusicItemClick);
        rvMusics = findView(R.id.rv_musics);
        rvMusics.setHasFixedSize(true);
        rvMusics.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvMusics.setAdapter(musicAdapter);

        // Registers this fragment's statistics handler through the library's static Config, so
        // progress lines from any ffmpeg run reach it.
        setupFfmpegCallback();

        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_select_music);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);

        MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search);

        // Submitting the query and every edit both filter the list, so results follow each
        // keystroke.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterMusic(s);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterMusic(s);
                return true;
            }
        });

        FrameLayout layoutAdBanner = findView(R.id.layout_ad_banner);
        AdBannerBuilder
                .create(requireActivity(), layoutAdBanner)
                .setBannerId(getString(R.string.admob_banner_id))
                .load();

        layoutMusicPlaying = findView(R.id.layout_music_playing);
        tvMusicTitle = findView(R.id.music_title);
        btnPlayPause = findView(R.id.btn_play_pause);
        btnPlayPause.setOnClickListener(this::onPlayPauseClick);
        rangeSeekBar = findView(R.id.ranger_seek_bar);
        rangeSeekBar.setOnRangeSeekBarChangeListener(this::onRangeChanged);

        findView(R.id.btn_select_music).setOnClickListener(this::onCutClick);

        // One player serves every selection: selectMusic resets it for each new file, and
        // onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this::onPlaybackComplete);

        // Runs on the thread pool instead of AsyncTask's default serial executor, so loading is
        // not queued behind other tasks.
        new LoadMusicTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the output path in the app's cut folder, creating the folder if needed. It deletes
     * any file that already has that name so ffmpeg writes a fresh one, and returns only the path,
     * without creating the file.
     */
    private String createOutputFile(CharSequence name, String extension) {
        String outputFolder = MediaUtils.getAppDirectory(requireContext()) + File.separator + AppFolders.CUT_FOLDER;
        File dir = new File(outputFolder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File output = new File(dir, name + extension);
        if (output.exists())
            output.delete();

        return output.getAbsolutePath();
    }

    private void onPlaybackComplete(MediaPlayer mediaPlayer) {
        btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    /**
     * Shows a toast on a recorded player error and does nothing on a zero-length range. Only after
     * the watcher has stopped at the end does it rewind to startPosition and post the watcher
     * again; otherwise it resumes from the current position while the earlier watcher is still
     * polling, since only reaching endPosition removes it.
     */
    private void startPlayback() {
        if (playError) {
            Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
            return;
        }
        if (endPosition - startPosition == 0) {
            return;
        }
        if (needSeek) {
            mediaPlayer.seekTo(startPosition);
            needSeek = false;
            mediaPlayer.start();
            handler.postDelayed(progressRunnable, 500);
        } else {
            mediaPlayer.start();
        }
        btnPlayPause.setImageResource(R.drawable.ic_pause);
    }

    private void pausePlayback() {
        mediaPlayer.pause();
        btnPlayPause.setImageResource(R.drawable.ic_play);
    }

    /**
     * Polls every 500 ms and pauses once the position reaches endPosition. For a range of
     * 10000–25000 ms, a poll at 25300 pauses playback, so the preview can run up to about half a
     * second past the end.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer.getCurrentPosition() >= endPosition) {
                pausePlayback();
                needSeek = true;
                handler.removeCallbacks(this);
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Resets the seek bar and both positions to cover the whole track, from 0 to the duration read
     * from the file, so each new selection starts with nothing trimmed.
     */
    private void setupTimeRange(String path) {
        totalDuration = MediaUtils.getVideoDuration(path);
        rangeSeekBar.setRangeValues(0, totalDuration);
        rangeSeekBar.setSelectedMinValue(0);
        rangeSeekBar.setSelectedMaxValue(totalDuration);

        startPosition = 0;
        endPosition = totalDuration;

        tvStartTime.setText("00:00");
        tvEndTime.setText(MediaUtils.formatDuration(totalDuration));
        tvTotalTime.setText(MediaUtils.formatDuration(totalDuration));
    }

    /**
     * An item with an empty path is ignored. The old watcher and playback are stopped before
     * switching, so a pending poll cannot compare the new track against the old range. The range
     * is reset before prepare, and prepare runs synchronously on the calling thread. Playback
     * starts from 0 at once.
     */
    public void selectMusic(MusicItem musicItem) {
        if (TextUtils.isEmpty(musicItem.path))
            return;

        searchView.clearFocus();
        handler.removeCallbacks(progressRunnable);
        needSeek = false;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            btnPlayPause.setImageResource(R.drawable.ic_play);
        }
        selectedMusic = musicItem;

        if (layoutMusicPlaying.getVisibility() != View.VISIBLE) {
            layoutMusicPlaying.setVisibility(View.VISIBLE);
        }
        tvMusicTitle.setText(musicItem.title);

        setupTimeRange(musicItem.path);

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicItem.path);
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnErrorListener(this::onPlayerError);
            playError = false;

            btnPlayPause.setImageResource(R.drawable.ic_pause);
            handler.postDelayed(progressRunnable, 500);
        } catch (IOException e) {
            playError = true;
            Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returning false makes MediaPlayer also call the completion listener, which resets the button
     * icon to play.
     */
    private boolean onPlayerError(MediaPlayer mediaPlayer, int what, int extra) {
        playError = true;
        Toast.makeText(requireContext(), R.string.msg_cannot_play_music, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Updates the three time labels, pauses playback and stores the new bounds, then seeks to the
     * new start so the next preview begins there. For example, 5000 and 20000 ms show a total of
     * formatDuration(15000). A zero-length range is kept but triggers a toast. Any exception is
     * only logged, and the fields keep whatever was set before it.
     */
    private void onRangeChanged(RangeSeekBar bar, Integer newStartValue, Integer newEndValue) {
        String startStr = "";
        String endStr = "";

        try {
            startStr = MediaUtils.formatDuration(newStartValue);
            endStr = MediaUtils.formatDuration(newEndValue);

            tvStartTime.setText(startStr);
            tvEndTime.setText(endStr);
            tvTotalTime.setText(MediaUtils.formatDuration(newEndValue - newStartValue));

            if (mediaPlayer.isPlaying())
                pausePlayback();
            startPosition = newStartValue;
            endPosition = newEndValue;
            mediaPlayer.seekTo(startPosition);

            if (newEndValue - newStartValue == 0) {
                Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onPlayPauseClick(View view) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for a selection, a cut already running and a player error, in that order, before
     * marking a cut as running. Every later early return clears processing again, so the button
     * stays usable after a rejected attempt.
     */
    private void onCutClick(View view) {
        if (selectedMusic == null)
            return;
        if (processing)
            return;

        if (playError) {
            Toast.makeText(requireContext(), R.string.msg_music_error, Toast.LENGTH_SHORT).show();
            return;
        }

        processing = true;
        cutDuration = endPosition - startPosition;

        if (endPosition - startPosition <= 0) {
            processing = false;
            Toast.makeText(requireContext(), R.string.msg_music_duration_equal_0, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mediaPlayer.isPlaying())
            pausePlayback();

        // The MIME type of the file's last track decides both the output extension and whether the
        // audio is re-encoded.
        String audioMimeType = getAudioMimeType();
        if (audioMimeType == null) {
            processing = false;
            Toast.makeText(requireContext(), R.string.msg_music_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stream-copied audio needs a container that matches its codec. MPEG audio maps to .mp3,
        // raw to .wav and Vorbis or Ogg to .ogg. FLAC, AAC, M4A and any other type, such as
        // audio/mp4a-latm, fall through to .aac.
        String fileExtension = ".aac";
        if (audioMimeType.toLowerCase().equals("audio/mpeg") || audioMimeType.toLowerCase().equals("audio/mp3"))
            fileExtension = ".mp3";
        else if (audioMimeType.toLowerCase().equals("audio/flac"))
            fileExtension = ".aac";
        else if (audioMimeType.toLowerCase().equals("audio/raw") || audioMimeType.toLowerCase().equals("audio/raw"))
            fileExtension = ".wav";
        else if (audioMimeType.toLowerCase().equals("audio/aac") || audioMimeType.toLowerCase().equals("audio/m4a"))
            fileExtension = ".aac";
        else if (audioMimeType.toLowerCase().equals("audio/vorbis") || audioMimeType.toLowerCase().equals("audio/ogg"))
            fileExtension = ".ogg";

        // The file is named by generateAudioName, while the track's title is kept separately as
        // outputName for display.
        outputPath = createOutputFile(MediaUtils.generateAudioName(), fileExtension);
        String name = selectedMusic.title;
        // A missing title falls back to the source file's name, extension included.
        if (name == null) {
            name = new File(selectedMusic.path).getName();
        }
        outputName = name;

        String[] command;

        // FLAC is re-encoded to 44.1 kHz stereo at 256 kb/s to fit the .aac output. Other types
        // are copied without re-encoding. -ss comes after -i, so it applies to the output and
        // ffmpeg decodes up to the start position before writing.
        if (audioMimeType.toLowerCase().equals("audio/flac")) {
            command = new String[]{"-i", selectedMusic.path,
                    "-ss", MediaUtils.formatTime(startPosition) + "",
                    "-t", MediaUtils.formatTime(cutDuration),
                    "-map", "0:a",
                    "-ar", "44100",
                    "-ac", "2",
                    "-b:a", "256k",
                    outputPath};
        } else {
            command = new String[]{"-i", selectedMusic.path,
                    "-ss", MediaUtils.formatTime(startPosition) + "",
                    "-t", MediaUtils.formatTime(cutDuration),
                    "-map", "0:a",
                    "-c", "copy",
                    outputPath };
        }


        // The spinner cannot be cancelled; onCutFinished dismisses it on success or failure.
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(R.string.progress_dialog_saving);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        String testString = "";
        for (int i = 0; i < command.length; i++) {
            if (i == 0 ) {
                testString += command[i];
            } else {
                testString += " " + command[i];
            }
        }

        runCutCommand(command);
    }

    /**
     * Runs the command through TrimVideoFragment's shared ffmpeg helper, which hands back the
     * return code and the collected output.
     */
    private void runCutCommand(String[] command) {
        TrimVideoFragment.executeFfmpeg((result, outputExecution) ->
                onCutFinished(result, outputExecution), command);
    }

    /**
     * On success, MusicManager's first entry is removed and its file deleted, unless it is the
     * default track in the downloads folder, and then the new cut is added, so a non-empty list
     * keeps its size. The activity receives the new item and the range in milliseconds. The screen
     * is left at once unless paused, in which case onResume does it through needRefresh. A cancel
     * is only logged; any other code clears processing, closes the dialog and asks for another
     * file.
     */
    private void onCutFinished(int returnCode, String outputExecution) {
        if (returnCode == 0) {
            needRefresh = true;

            if (MusicManager.getInstance().getMusicCount() > 0) {
                String oldPath = MusicManager.getInstance().getMusic(0).path;

                if (!oldPath.equals(new File(MediaUtils.getDownloadsFolder(requireContext()), "Default music1.mp3").getAbsolutePath())) {
                    File file = new File(oldPath);
                    file.delete();
                }

                MusicManager.getInstance().remove(0);
            }

            MusicManager.getInstance().add(new RecentMusic(outputName, outputPath, cutDuration));

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ((OnMusicSelectedListener) requireActivity()).onMusicCut(new MusicItem(0, outputName, outputPath, cutDuration), startPosition, endPosition);
            selectedMusic.duration = totalDuration;
            if (!isPaused) {
                popBackSafely();
            }
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            Logger.log("xxx cancel: 111111111111111");
        } else {
            Logger.log("xxx output: " + outputExecution);
            processing = false;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows or hides every menu item except the given one, which is compared by reference.
     */
    private void setOtherItemsVisible(Menu menu, MenuItem ignoredItem, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem currentItem = menu.getItem(i);
            if (currentItem != ignoredItem) {
                currentItem.setVisible(visible);
            }
        }
    }

    /**
     * Only the choose-file item is handled; it opens the system chooser for any audio type.
     * Returning false leaves the event unconsumed.
     */
    private boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_choose_file) {
            Intent intent = new Intent();
            intent.setType("audio/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_music)), REQUEST_CODE_PICK_AUDIO);
        }
        return false;
    }

    /**
     * The picked URI's path is resolved by PathUtils: the real path if that is not empty,
     * otherwise a lookup from the URI. Any failure becomes null and shows the unsupported-file
     * toast. The extension blacklist is checked case-sensitively, so ".MP4" passes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_AUDIO && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null && data.getData().getPath() != null) {
                String musicPath = null;
                try {
                    musicPath = data.getData().getPath();
                    musicPath = !PathUtils.getRealPath(musicPath).equals("") ? PathUtils.getRealPath(musicPath) : PathUtils.getPathFromUri(requireContext(), data.getData());
                } catch (Exception e) {
                    e.printStackTrace();
                    musicPath = null;
                }

                try {
                    if (musicPath == null || musicPath.endsWith(".ac3") || musicPath.endsWith(".amr") || musicPath.endsWith(".ape")
                            || musicPath.endsWith(".mp4") || musicPath.endsWith(".avi") || musicPath.endsWith(".flv") || musicPath.endsWith(".3gp")
                            || musicPath.endsWith(".mkv") || musicPath.endsWith(".webm")
                    ) {
                        Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // When metadata cannot be read, the title is the text between the last slash
                    // and the last dot, for example "song" from ".../song.m4a", and the duration
                    // is 0. A name without a dot makes substring throw, and the outer catch shows
                    // the unsupported-file toast.
                    String musicTitle;
                    int totalDuration;
                    MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                    try {
                        metaRetriver.setDataSource(musicPath);
                        musicTitle = metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        if (TextUtils.isEmpty(musicTitle))
                            musicTitle = musicPath.substring(musicPath.lastIndexOf("/")+1);
                        totalDuration = Integer.valueOf(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        metaRetriver.release();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        metaRetriver.release();
                        musicTitle = musicPath.substring(musicPath.lastIndexOf("/")+1, musicPath.lastIndexOf("."));
                        totalDuration = 0;
                    }

                    // Id -1 marks an item picked from outside the list; selectMusic rereads the
                    // duration from the path anyway.
                    MusicItem musicItem = new MusicItem(-1, musicTitle, musicPath, totalDuration);
                    selectMusic(musicItem);
                } catch (Exception e) {
                    Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.msg_not_support_this_file), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setupFfmpegCallback() {
        Config.enableStatisticsCallback(this::onFfmpegStatistics);
    }

    /**
     * The log line is parsed against the duration in seconds, and the result is turned into a
     * fraction of that duration. For example, 45 s into a 180000 ms track gives 0.25 and arg1 =
     * 25. Only values above 0 and up to 100 are sent, and they go through progressHandler so the
     * dialog is updated on that handler's thread.
     */
    private void onFfmpegStatistics(Statistics statistics) {
        if (statistics != null && statistics.getLine() != null) {
            if (selectedMusic != null) {
                Log.e("mobile-ffmpeg", " xxx progress: " + statistics.getLine());
                int currentTime  = (int) app.core.MediaUtils.parseEncodedTime(statistics.getLine(), selectedMusic.duration / 1000);
                float percent = currentTime / (Float.parseFloat(String.valueOf(selectedMusic.duration))/ 1000);
                Message message = new Message();
                message.what = MSG_PROGRESS;
                message.arg1 = (int) (percent * 100);
                if ((percent * 100 > 0) && ((percent * 100) <= 100)) {
                    progressHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Drops progress messages once the fragment is detached, so a late ffmpeg line cannot update a
     * dialog of a fragment that has gone.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                if (!isAdded())
                    return;
                if ((progressDialog != null) && progressDialog.isShowing())
                    progressDialog.setProgress(msg.arg1);
            }
        }
    };

    /**
     * Opens the selected file with MediaExtractor and overwrites mimeType for each track, so the
     * last track's type wins; in a file with video and audio, that is whichever track comes last.
     * Returns null when there is no selection, no tracks, or an IOException.
     */
    public String getAudioMimeType() {
        String mimeType = null;
        if (selectedMusic == null || selectedMusic.path == null) return null;
        try {
            MediaExtractor mex = new MediaExtractor();
            mex.setDataSource(selectedMusic.path);
            int numTracks = mex.getTrackCount();

            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = mex.getTrackFormat(i);
                mimeType = format.getString(MediaFormat.KEY_MIME);
            }
            mex.release();
            return mimeType;
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Three fixed pages, each a MusicListFragment built with a different integer argument.
     */
    private class MusicPagerAdapter extends FragmentPagerAdapter {

        final static int PAGE_RECENT = 0;
        final static int PAGE_LIBRARY = 1;
        final static int PAGE_MY_MUSIC = 2;

        final static int PAGE_COUNT = 3;

        MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Recent gets argument 2, library gets 1 and my music gets 0; any other position returns
         * null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_RECENT:
                    return MusicListFragment.newInstance(2);
                case PAGE_LIBRARY:
                    return MusicListFragment.newInstance(1);
                case PAGE_MY_MUSIC:
                    return MusicListFragment.newInstance(0);
                default:
                    return null;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_RECENT:
                    return getString(R.string.recent);
                case PAGE_LIBRARY:
                    return  getString(R.string.library);
                case PAGE_MY_MUSIC:
                    return  getString(R.string.my_music);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }

    /**
     * The watcher is removed before the player is released and nulled, because a pending poll
     * calls getCurrentPosition on the player. Player errors during teardown are only logged.
     */
    @Override
    public void onDestroy() {
        if (searchView != null)
            searchView.clearFocus();
        if (handler != null && progressRunnable != null)
            handler.removeCallbacks(progressRunnable);

        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying())
                    mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Completes a leave-screen step that a successful cut deferred while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchView != null)
            searchView.clearFocus();
        if (needRefresh)
            popBackSafely();
    }

    @Override
    public void onStop() {
        // Playback stops whenever the screen leaves the foreground. A player with no prepared
        // track is not playing, and pausing it would throw.
        if (mediaPlayer.isPlaying())
            pausePlayback();
        super.onStop();
    }

    /**
     * Does nothing until setupViews has created the adapter.
     */
    private void filterMusic(String text) {
        if (musicAdapter != null)
            musicAdapter.filter(text);
    }

    private void onMusicItemClick(int position, MusicItem item) {
        selectMusic(item);
    }

    private void onNavigationClick(View view) {
        popBackSafely();
    }

    /**
     * Clears search focus before leaving, so searchView must already exist; calling this before
     * setupViews would throw a NullPointerException.
     */
    @Override
    public void popBackSafely() {
        searchView.clearFocus();
        super.popBackSafely();
    }

    /**
     * Every view here gets a method-reference listener in setupViews, so this interface callback
     * has nothing to handle.
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * The host activity receives the cut file as a MusicItem with id 0, plus the chosen start and
     * end in milliseconds.
     */
    public interface OnMusicSelectedListener {
        void onMusicCut(MusicItem musicItem, long startTime, long endTime);
    }

    /**
     * Lets the host drop keyboard focus from the search field; setupViews must have run first.
     */
    public void hideSearchFocus() {
        searchView.clearFocus();
    }

    /**
     * Queries audio files off the main thread and publishes them on it. The spinner is hidden and
     * the empty-list label is set from musicList even when nothing was loaded.
     */
    private class LoadMusicTask extends AsyncTask <Void, Void, Void>{
        /**
         * Written in doInBackground and read in onPostExecute; it stays null if the fragment was
         * not added, and musicList then keeps its contents.
         */
        private List<MusicItem> loaded;

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter shows musicList, so it changes here on the main thread only.
            if (loaded != null) {
                musicList.clear();
                musicList.addAll(loaded);
                musicAdapter.updateItems(loaded);
            }

            progressBar.setVisibility(View.GONE);
            tvNoMusic.setVisibility(musicList.isEmpty() ? View.VISIBLE : View.GONE);

            musicAdapter.refresh();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isAdded()) {
                loaded = MediaUtils.getAudioFiles(requireContext());
            }
            return null;
        }
    }
}
