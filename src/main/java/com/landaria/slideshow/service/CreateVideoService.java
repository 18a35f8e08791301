/*
 * Encodes the slideshow's rendered frame images into an MP4 with ffmpeg on the IntentService
 * worker thread, then publishes the result. onHandleIntent registers a cancel receiver, picks
 * output paths (above Android 10, a private temp file plus a pending MediaStore row), prepares the
 * notification and the ffmpeg log callback, and then calls encodeVideo. encodeVideo waits for
 * ImageCreatorService to finish, draws stickers to PNG files, writes a concat list, builds the
 * ffmpeg argument array and runs it through handleResult. The log callback turns ffmpeg "time="
 * lines into progress and checks the cancel flag kept in PreferenceUtils. The video-success,
 * failure and cancel paths each clear the log callback and call stopSelf.
 */
package com.landaria.slideshow.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.AppPreferences;
import com.landaria.slideshow.util.BitmapUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.util.TimedSticker;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.Sticker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.DraftManager;
import app.core.DurationManager;
import app.core.EffectManager;
import app.core.MediaStoreHelper;
import app.core.MusicManager;
import app.core.ProgressListener;
import app.core.ProjectManager;
import app.core.StickerManager;

public class CreateVideoService extends IntentService {

    /**
     * Shared by the progress updates in onLogMessage and the static cancelNotification, so other
     * components can clear the same notification with only a Context.
     */
    public static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_NAME = "create_notification";
    private static final String CHANNEL_DESCRIPTION = "create_description";
    private static final String FORMAT_TAG = "Format";
    private static final int PRIORITY_LEVEL = 9;
    private static final Integer DEFAULT_LOOP_COUNT = 1;
    /**
     * On Android O and later, onHandleIntent creates a channel with this id before the builder
     * posts to it.
     */
    private String channelId = "chanel_id_create";
    private File audioFile;
    /**
     * Length of the output in seconds, set at the start of encodeVideo. It is the -t value in the
     * command and the denominator of every progress percentage.
     */
    private float durationSeconds;
    private File cachedFile;
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private String videoTitle = null;
    /**
     * outputPath is the public DCIM file; tempPath and outputUri stay null unless the device is
     * above Android 10.
     */
    private String outputPath = null;
    private String tempPath = null;
    private Uri outputUri = null;

    private MyApplication app;

    /**
     * isAudioExport selects the audio branch of handleResult and mutes progress in onLogMessage.
     * exportComplete makes later log lines clear the notification instead of updating it.
     */
    private boolean isAudioExport = false;
    private boolean exportReady = false;
    private boolean exportComplete = false;

    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }

    /**
     * encodeVideo calls this right before its first wait loop, so that loop's exportReady
     * condition is already satisfied.
     */
    private void markReady() {
        isAudioExport = false;
        exportReady = true;
    }

    /**
     * Only stores the cancel flag. The worker thread acts on it when it next checks: in
     * onLogMessage, after the wait loops, before FFmpeg.execute and after it returns.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ISlideshowMakeraction_cancel_create_video":
                    PreferenceUtils.setCancelled(getApplicationContext(), true);
                    break;
            }
        }
    };

    /**
     * Undoes the registration made at the start of onHandleIntent.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerReceiver(cancelReceiver, new IntentFilter("ISlideshowMakeraction_cancel_create_video"));
        app = MyApplication.getInstance();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        videoTitle = MediaUtils.generateVideoName();
        // Below Android 10, ffmpeg writes straight to this path.
        this.outputPath = MediaUtils.getSlideshowMakerDcimFolder() + File.separator + videoTitle + ".mp4";
        Logger.log("vvvvvv title=" + videoTitle);
        Logger.log("vvvvvv path=" + outputPath);

        // Above Android 10, ffmpeg writes to the private tempPath and the DCIM file is reached
        // only through the MediaStore row in outputUri. A temp file left over from an earlier run
        // is removed first.
        if (MediaUtils.isAboveAndroid10()) {
            tempPath = MediaUtils.getAppDirectory(getApplicationContext()) + File.separator + "VideoTemp.mp4";
            outputUri = MediaStoreHelper.insertMedia(this, new File(outputPath),
                    Environment.DIRECTORY_DCIM + File.separator + "ISlideshowMaker", "video/*");
            File videoFile = new File(tempPath);
            if (videoFile.exists())
                videoFile.delete();
            Logger.log("vvvvvv tempPath=" + tempPath);
        }


        // Channels are required from API 26 on. Low importance and no vibration keep the frequent
        // progress updates quiet.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(CHANNEL_DESCRIPTION);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setContentTitle(getString(R.string.creatting_video))
                    .setContentText(getString(R.string.making_process))
                    .setSmallIcon(R.drawable.ic_magic_wand);
        } else {
            notificationBuilder
                    .setContentTitle(getString(R.string.creatting_video))
                    .setContentText(getString(R.string.making_process))
                    .setSmallIcon(R.mipmap.ic_launcher);
        }
        // The built notification is discarded here. It is first posted by onLogMessage when
        // progress arrives.
        notificationBuilder.build();

        // Must run before encodeVideo, or no progress or log-driven cancel would happen during
        // FFmpeg.execute.
        registerLogCallback();

        encodeVideo();
    }


    /**
     * The callback is global in Config, which is why every ending path sets it back to null.
     */
    public void registerLogCallback() {
        Config.enableLogCallback(message -> onLogMessage(message));
    }

    /**
     * FFmpeg.execute blocks until ffmpeg ends. A success still checks the cancel flag, because
     * cancel may arrive after ffmpeg has finished. The cancel return code needs nothing here,
     * since stopEncoding has already cleaned up and stopped the service.
     */
    private void handleResult(String[] command) {
        int returnCode = FFmpeg.execute(command);
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            if (PreferenceUtils.isCancelled(getApplicationContext())) {
                stopEncoding();
                return;
            }
            // Registers audioFile in the audio MediaStore and asks for a media scan. This branch
            // neither clears the log callback nor stops the service.
            if (isAudioExport) {
                isAudioExport = false;
                exportReady = true;
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, audioFile.getAbsolutePath());
                values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.DURATION, MediaUtils.getVideoDuration(audioFile.getAbsolutePath()));
                try {
                    getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(audioFile.getAbsolutePath()), values);
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + audioFile.getAbsolutePath())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The flag makes any further log lines cancel the notification, and the preference
                // keeps the completion visible to the rest of the app.
                exportComplete = true;
                AppPreferences.getInstance(getApplicationContext()).putValue("key_export_complete", Boolean.TRUE);
                // For example, a 1280 by 720 export gives "1280x720".
                String resolution = MyApplication.videoWidth + "x" + MyApplication.videoHeight;
                MediaItem item = null;
                // The encoded temp file is copied into the pending MediaStore entry. Clearing
                // IS_PENDING then makes the video visible to other apps. A failed copy ends the
                // export as a failure, without the temp file and the pending entry.
                if (MediaUtils.isAboveAndroid10()) {
                    File videoFile = new File(tempPath);
                    boolean isCopyDone = MediaUtils.copyFileToUri(this, outputUri, videoFile);
                    if (isCopyDone) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        values.put(MediaStore.Video.Media.DATA, outputPath);
                        getContentResolver().update(outputUri, values, null, null);
                        item = new MediaItem(outputPath,
                                videoTitle, MediaUtils.getVideoDuration(tempPath),
                                new File(outputPath).length(), System.currentTimeMillis() / 1000);
                        item.uri = outputUri.toString();
                        item.resolution = resolution;
                        videoFile.delete();
                    } else {
                        reportFailure();
                        return;
                    }
                } else {
                    // Below Android 10 the file already sits at outputPath. addVideoToMediaStore
                    // gets the duration in milliseconds, so 12.0 seconds becomes 12000.
                    item = new MediaItem(outputPath, videoTitle,
                            MediaUtils.getVideoDuration(outputPath), new File(outputPath).length(), System.currentTimeMillis() / 1000);
                    item.resolution = resolution;
                    MediaUtils.addVideoToMediaStore(getApplicationContext(), outputPath, videoTitle, resolution, (long) (durationSeconds * 1000));
                }
                // The finished video joins the draft list, then the notification is cleared and
                // the finish broadcast carries the public path.
                DraftManager.getInstance(getApplicationContext()).addMediaItem(item);
                cancelNotification(getApplicationContext());
                sendBroadcast(new Intent("ISlideshowMakerFinish_create").putExtra("File_path", outputPath));
                Config.enableLogCallback(null);
                stopSelf();
            }
        } else if (returnCode != Config.RETURN_CODE_CANCEL) {
            // Removes a partial file at the public path, which is where ffmpeg writes below
            // Android 10. reportFailure then removes any temp file and pending row.
            File videoFile = new File(outputPath);
            if (videoFile.exists()) videoFile.delete();
            reportFailure();
        }
    }

    /** A failed export leaves neither temp file nor pending row, says so, and lets go of ffmpeg's log. */
    private void reportFailure() {
        deleteTempOutput();
        // The Toast is posted to the main looper because this code runs on the service's worker
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show());
        sendBroadcast(new Intent("ISlideshowMakeraction_faild_create_video"));
        Config.enableLogCallback(null);
        stopSelf();
    }

    private boolean isStopping = false;

    /**
     * Reached from onLogMessage, encodeVideo or handleResult. FFmpeg.cancel ends a running
     * execute, whose cancel return code handleResult then ignores. A public file that exists is
     * deleted from disk and from MediaStore, before the temp file and pending row go too.
     */
    private void stopEncoding() {
        // Guards onLogMessage, which gets many log lines after cancel, so the stop runs only once.
        isStopping = true;
        Logger.log("xxx sstop service");
        FFmpeg.cancel();
        if (outputPath != null) {
            File out = new File(outputPath);
            if (out.exists()) {
                out.delete();
                MediaUtils.deleteVideoFile(getApplicationContext(), outputPath);
            }
        }
        deleteTempOutput();
        Config.enableLogCallback(null);
        stopSelf();
    }

    /** Above Android 10 ffmpeg writes tempPath and the video waits in a pending MediaStore row: both go. */
    private void deleteTempOutput() {
        if (tempPath != null) new File(tempPath).delete();
        // Both fields stay null below Android 10, so these checks make the call a no-op there.
        if (outputUri != null) getContentResolver().delete(outputUri, null, null);
    }

    /**
     * Joins the arguments with three leading spaces each for the debug log. For example, {"-r",
     * "24"} logs "   -r   24".
     */
    private void logCommand(String[] command) {
        int length = command.length;
        String result = "";
        for (int i = 0; i < length; i++) {
            result = result + "   " + command[i];
        }
        Log.d("text command", "command=" + result);
    }

    /**
     * Each match's clock is split on ':' into hours, minutes and seconds. For example,
     * time=00:01:05.50 gives 0*3600 + 1*60 + 5.5 = 65.5 seconds, which is 50 percent of a
     * 131-second video. Every match is also sent to postProgress. Lines without "time=" return the
     * last percent, so the bar does not fall back to zero.
     */
    private int parseProgress(String logInfo) {
        Matcher matcher = Pattern.compile(this.timePattern).matcher(logInfo);
        if (!TextUtils.isEmpty(logInfo) && logInfo.contains("time=")) {
            int percent = 0;
            while (matcher.find()) {
                String group = matcher.group();
                String[] split = group.substring(group.lastIndexOf(61) + 1).split(":");
                float seconds = (Float.valueOf(split[0]) * 3600.0f) + (Float.valueOf(split[1]) * 60.0f) + Float.valueOf(split[2]);
                percent = (int) ((seconds * 100.0f) / this.durationSeconds);
                postProgress(seconds);
            }
            this.lastPercent = percent;
            return percent;
        }
        return this.lastPercent;
    }

    /**
     * Matches text such as "time=00:01:05.50".
     */
    private String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Percent from the most recent log line that carried a time.
     */
    private int lastPercent = 0;

    /**
     * This is where a running encode is stopped on cancel. isStopping keeps stopEncoding from
     * running again for the burst of log lines that follows.
     */
    private void onLogMessage(LogMessage message) {
        if (message != null && message.getText() != null) {
            Logger.log("xxx meeeee  " + message.getText());
            if (PreferenceUtils.isCancelled(getApplicationContext())) {
                if (!isStopping) {
                    notificationManager.cancel(NOTIFICATION_ID);
                    stopEncoding();
                }
            } else {
                if (isAudioExport) return;
                if (exportComplete) {
                    notificationManager.cancel(NOTIFICATION_ID);
                } else {
                    // Encoding progress fills the 25..100 range of the notification bar
                    int barProgress = (int) (parseProgress(message.getText()) * 75f / (float) 100.0) + 25;
                    // A parse of 50 gives 50 * 0.75 + 25 = 62.5, truncated to 62. A parse of 0
                    // shows 25 and 100 shows 100.
                    notificationBuilder.setProgress(100, barProgress, false);
                    notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }
        }
    }

    /**
     * The duration is seconds per photo times (clip count minus one). For example, 3 seconds and 5
     * clips give 3 * 4 = 12 seconds.
     */
    private void encodeVideo() {
        File listFile;
        durationSeconds = (DurationManager.getInstance().getSecondsPerPhoto(getApplicationContext())) *
                (ProjectManager.getInstance().getClipCount() - 1f);
        markReady();

        // Wait until the frames are ready or the export is cancelled
        while (!PreferenceUtils.isCancelled(getApplicationContext()) && !exportReady) {
        }
        // This loop spins until ImageCreatorService reports finished or the user cancels.
        while (!PreferenceUtils.isCancelled(getApplicationContext()) && !ImageCreatorService.finished) {
        }
        // A failed render (or one out of space) fails the export instead of encoding the frames
        // made so far.
        if (ImageCreatorService.failed && !PreferenceUtils.isCancelled(getApplicationContext())) {
            reportFailure();
            return;
        }
        // Each sticker is drawn at video resolution into "<index>.png". The index matches the -i
        // inputs and timed overlays that buildCommand adds. With a 540-pixel preview and a
        // 1080-pixel video, scaleFactor is 2.0 and scaleFactor2 is 0.5, which undoes it.
        String stickerFolder = MediaUtils.getStickerFolder(getApplicationContext());
        int prevWidth = PreferenceUtils.getInt(getApplicationContext(), "key_preview_width");
        float scaleFactor = (float) MyApplication.videoWidth / (float) prevWidth;
        float scaleFactor2 = (float) prevWidth / (float) MyApplication.videoWidth;
        if (StickerManager.getInstance().getSize() > 0) {

            List<TimedSticker> overlays = StickerManager.getInstance().getAll();
            for (int i = 0; i < overlays.size(); i++) {
                Sticker sticker = overlays.get(i).sticker;
                if (sticker != null) {
                    // The saved alphas are applied only for this drawing. The matrix scale and the
                    // live alphas are restored afterwards, so the editor's sticker keeps its
                    // on-screen state.
                    int x = sticker.getAlpha();
                    int y = sticker.getBackgroundAlpha();
                    sticker.setAlpha(sticker.getSavedAlpha());
                    sticker.setBackgroundAlpha(sticker.getSavedBackgroundAlpha());
                    overlays.get(i).sticker.getMatrix().postScale(scaleFactor, scaleFactor);
                    Bitmap bitmap = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    overlays.get(i).sticker.draw(canvas);
                    File file = new File(stickerFolder + File.separator + i + ".png");
                    if (file.exists()) file.delete();
                    try (FileOutputStream fOut = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    overlays.get(i).sticker.getMatrix().postScale(scaleFactor2, scaleFactor2);
                    overlays.get(i).sticker.setAlpha(x);
                    overlays.get(i).sticker.setBackgroundAlpha(y);
                }
            }
        }
        // The old list is deleted because appendVideoEntry only appends. Each line has the concat
        // demuxer's "file '<path>'" form, for the first getReadyCount image paths.
        listFile = new File(MediaUtils.getAppDirectory(getApplicationContext()) + "/" + "video.txt");
        if (listFile.exists()) listFile.delete();
        for (int i = 0; i < app.getReadyCount(); i++) {
            appendVideoEntry(String.format("file '%s'", app.getImagePaths().get(i)));
        }

        String[] command = buildCommand(listFile, MediaUtils.isAboveAndroid10() ? tempPath : outputPath);
        logCommand(command);
        // The last cancel check before the blocking ffmpeg run.
        if (PreferenceUtils.isCancelled(getApplicationContext())) {
            stopEncoding();
        } else {
            handleResult(command);
        }
    }

    /**
     * Inputs come in a fixed order: 0 is the image concat list, 1 is the music when present, then
     * the frame, then one input per sticker. The "1:a:0" map depends on music being input 1. The
     * input rate is 50 divided by seconds per photo, so 2 seconds gives "25.0".
     */
    private String[] buildCommand(File listFile, String outputPath) {
        List<String> cmds = new ArrayList<>();


        boolean hasMusic = MusicManager.getInstance().getMusicCount() >= 1;
        boolean hasFrame = EffectManager.getInstance(getApplicationContext()).getFrameResId(getApplicationContext()) != -1;
        boolean hasSticker = StickerManager.getInstance().getSize() >= 1;

        String audioFile = Environment.getExternalStorageDirectory() + File.separator + "l1.mp4";
        cmds.add("-r");
        cmds.add(String.valueOf(50f / DurationManager.getInstance().getSecondsPerPhoto(getApplicationContext())));
        cmds.add("-f");
        cmds.add("concat");
        cmds.add("-safe");
        cmds.add("0");
        cmds.add("-i");
        cmds.add(listFile.getAbsolutePath());
        // The music loops forever with -stream_loop -1, and -shortest cuts it at the video's end.
        // With no overlays, the maps go here. Otherwise they follow the filter string, because
        // -filter_complex takes the next argument as its value.
        if (hasMusic) {
            cmds.add("-stream_loop");
            cmds.add("-1");
            cmds.add("-i");
            cmds.add(MusicManager.getInstance().getMusic(0).path);
            if (!hasFrame && !hasSticker) {
                cmds.add("-shortest");
                cmds.add("-map");
                cmds.add("0:v:0");
                cmds.add("-map");
                cmds.add("1:a:0");
            }
        }
        if (hasFrame) {
            cmds.add("-i");
            cmds.add(MediaUtils.getFrameFile(getApplicationContext()).getAbsolutePath());
        }
        if (hasSticker) {
            String stickerFolder = MediaUtils.getStickerFolder(getApplicationContext());
            for (int i = 0; i < StickerManager.getInstance().getSize(); i++) {
                cmds.add("-i");
                cmds.add(stickerFolder + File.separator + i + ".png");
            }
        }

        // With a frame and stickers shown from 1 to 3 s and from 4 to 6 s, the value is "overlay=
        // 0:0,overlay= 0:0:enable='between(t,1.0,3.0)',overlay= 0:0:enable='between(t,4.0,6.0)'".
        // Sticker times are stored in milliseconds and divided by 1000.
        if (hasFrame || hasSticker)
            cmds.add("-filter_complex");
        StringBuilder overlayCmd = new StringBuilder();
        if (hasFrame) {
            overlayCmd = new StringBuilder("overlay= 0:0");
        }
        if (hasSticker) {
            for (int i = 0; i < StickerManager.getInstance().getSize(); i++) {
                TimedSticker item = StickerManager.getInstance().getTimed(i);
                // Without a frame, the first sticker starts the chain, so it gets no leading
                // comma.
                if (i == 0 && !hasFrame) {
                    overlayCmd.append("overlay= 0:0:enable='between(t,").append(item.startTime / 1000f).append(",").append(item.endTime / 1000f).append(")'");
                } else {
                    overlayCmd.append(",overlay= 0:0:enable='between(t,").append(item.startTime / 1000f).append(",").append(item.endTime / 1000f).append(")'");
                }
            }
        }
        if (!TextUtils.isEmpty(overlayCmd.toString()))
            cmds.add(overlayCmd.toString());
        if (hasMusic && (hasFrame || hasSticker)) {
            cmds.add("-shortest");
            cmds.add("-map");
            cmds.add("0:v:0");
            cmds.add("-map");
            cmds.add("1:a:0");
        }
        // The output options are 24 fps, length capped at durationSeconds (for example "12.0"),
        // H.264 in yuv420p, two audio channels and the fastest x264 preset. -y overwrites any
        // existing file.
        cmds.add("-strict");
        cmds.add("-experimental");
        cmds.add("-r");
        cmds.add("24");
        cmds.add("-t");
        cmds.add(String.valueOf(durationSeconds));
        cmds.add("-c:v");
        cmds.add("libx264");
        cmds.add("-pix_fmt");
        cmds.add("yuv420p");
        cmds.add("-ac");
        cmds.add("2");
        cmds.add("-preset");
        cmds.add("ultrafast");
        cmds.add("-y");
        cmds.add(outputPath);

        String[] command = cmds.toArray(new String[0]);
        return command;
    }

    /**
     * Only when the frame file is missing: decodes the selected frame resource, scales it to the
     * video size if its dimensions differ, and writes the PNG that buildCommand adds as an overlay
     * input.
     */
    private void createPlaceholderBitmap() {
        if (!MediaUtils.getFrameFile(getApplicationContext()).exists()) {
            try {
                Logger.log("xxx 111111111 create bitmap 2222222222");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        EffectManager.getInstance(getApplicationContext()).getFrameResId(getApplicationContext()));
                if (bitmap.getWidth() != MyApplication.videoWidth || bitmap.getHeight() != MyApplication.videoHeight) {
                    bitmap = BitmapUtils.scaleBitmap(bitmap, MyApplication.videoWidth, MyApplication.videoHeight);
                }
                if (bitmap != null) {
                    FileOutputStream out = new FileOutputStream(MediaUtils.getFrameFile(getApplicationContext()));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    System.gc();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts to the main looper the share of durationSeconds already encoded, so 6 of 12 seconds
     * reports 50. The listener is fetched when the post runs, so one set or cleared in the
     * meantime is respected.
     */
    private void postProgress(float currentSize) {
        double total = (double) this.durationSeconds;
        double current = (double) currentSize;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            ProgressListener progressListener = MyApplication.getInstance().getProgressListener();
            if (progressListener != null) {
                progressListener.onProgress((float) ((current * 100.0d) / total));
            }
        });
    }

    public static void cancelNotification(Context ctx) {
        ((NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Creates the app directory and video.txt when missing, then opens, appends one line to and
     * closes the file on each call. The path must match the listFile that encodeVideo passes to
     * ffmpeg.
     */
    public void appendVideoEntry(String line){
        String basePath = MediaUtils.getAppDirectory(getApplicationContext());

        File baseDir = new File(basePath);
        if(!baseDir.exists()){
            baseDir.mkdirs();
        }
        File videoFile = new File(basePath + "/video.txt");
        Log.d("FFMPEG","File append "+line);

        if (!videoFile.exists()){
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(videoFile, true))) {
            buf.append(line);
            buf.newLine();
        }
        catch (IOException e) {
            e.printStackTrace(); }
    }

    /**
     * Same pattern as appendVideoEntry, but writes audio.txt in the app directory.
     */
    public void appendAudioEntry(String line){
        String basePath = MediaUtils.getAppDirectory(getApplicationContext());
        File baseDir = new File(basePath);
        if(!baseDir.exists()){
            baseDir.mkdirs();
        }
        File audioFiles = new File(basePath + "/audio.txt");
        
        if (!audioFiles.exists()){
            try {
                audioFiles.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(audioFiles, true));
            buf.append(line);
            buf.newLine();
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace(); }
    }


}
