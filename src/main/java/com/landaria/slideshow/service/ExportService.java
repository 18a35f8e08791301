/*
 * Runs one video export as a foreground service. An ACTION_START_EXPORT intent carries an
 * ExportModel whose ffmpeg command is run, while the global ffmpeg statistics callback turns each
 * update into a percentage for the notification and the app-wide ExportListener. When ffmpeg
 * returns, onExecutionComplete publishes or removes the output, and stopExport then removes the
 * notification, the callback and the service. On Android 10 and above, ffmpeg writes to a temp
 * path that is then copied into a pending MediaStore row created before the run; below that,
 * ffmpeg writes to exportPath and the video is registered afterwards. ACTION_CANCEL stops ffmpeg
 * and the service, and the cancelled and completed flags silence late progress callbacks.
 */
package com.landaria.slideshow.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.MainActivity;
import com.landaria.slideshow.fragment.TrimVideoFragment;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

import app.core.DraftManager;
import app.core.MediaStoreHelper;

public class ExportService extends Service {

    private static final String CHANNEL_DESCRIPTION = "Export";
    private static final String CHANNEL_ID = "Export_Id";
    private static final String CHANNEL_NAME = "Export";
    private static final String TAG = ExportService.class.getName();
    private static final int NOTIFICATION_ID = 32;

    /**
     * Set from the start intent; progress and completion handling read it, so they assume a start
     * command has arrived first.
     */
    private ExportModel exportModel = null;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Pending MediaStore row, created only on Android 10 and above; it stays null otherwise, which
     * the cancel branch checks before deleting.
     */
    private Uri outputUri = null;
    /**
     * Set by ACTION_CANCEL, while completed is set by onExecutionComplete; either one makes
     * updateProgress drop further statistics.
     */
    private boolean cancelled = false;
    private boolean completed = false;


    /**
     * Tells the listener the export has begun, then hands the command to
     * TrimVideoFragment.executeFfmpeg with onExecutionComplete as the result callback, so all
     * outcome handling lives there.
     */
    private void runFfmpeg(String[] cmd) {
        final MyApplication.ExportListener listener = getProgressListener();
        if (listener != null) {
            listener.onExportStart();
        }
        TrimVideoFragment.executeFfmpeg((returnCode, log) -> onExecutionComplete(returnCode, log), cmd);
    }

    /**
     * Converts one statistics line to a percent: the parsed time is divided by totalDuration /
     * 1000, so with totalDuration 60000 and a parsed 15 the result is 15 / 60 * 100 = 25. Only
     * values in 1..100 reach the notification and listener, which drops zero and any overshoot.
     */
    private void updateProgress(Statistics statistics) {
        if (cancelled || statistics == null || statistics.getLine() == null) {
            return;
        }
        if (!cancelled && !completed) {
            int progress = (int) ((double) (float) (int) app.core.MediaUtils.parseEncodedTime(statistics.getLine(), exportModel.totalDuration / 1000L) / (exportModel.totalDuration / 1000L) * 100.0);
            if (progress > 0 && progress <= 100) {
                updateNotificationProgress(statistics.getLine(), progress);
                MyApplication.ExportListener listener = MyApplication.getInstance().getExportListener();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
            }
        } else if (notificationManager != null) {
            // Reached once completed is set: a late statistics call removes the notification
            // instead of updating it.
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Clearing notificationManager keeps later progress updates from posting the notification
     * again after it is cancelled; the global statistics callback is let go with the service.
     */
    private void stopExport() {
        Config.enableStatisticsCallback(null);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager = null;
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * On Android O and above, a low-importance, silent channel is created before building, because
     * the builder posts on CHANNEL_ID; tapping the notification opens MainActivity.
     * startForeground uses NOTIFICATION_ID, the same id that updateNotificationProgress later
     * notifies, so progress replaces this notification instead of adding another.
     */
    private void startForegroundNotification() {
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_magic_wand);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        notificationBuilder.setContentTitle(getString(R.string.convert));
        notificationBuilder.setContentText(getString(R.string.progress_dialog_saving));
        notificationBuilder.setOngoing(false);
        notificationBuilder.setContentIntent(contentIntent);
        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }

    private void onExecutionComplete(int returnCode, String log) {
        completed = true;
        MediaItem mediaItem;
        final MyApplication.ExportListener listener = getProgressListener();
        // 0 means success. 255 only deletes what the export left (output, temp file, pending row),
        // without telling the listener or showing a message. Any other code is reported as a failure.
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            // The time stored with the saved item is the second space-separated word of the status
            // line from parseResolution; any other shape keeps "unknown".
            String statusLine = MediaUtils.parseResolution(log);
            String time = "unknown";
            if (!TextUtils.isEmpty(statusLine) && statusLine.split(" ").length == 2) {
                time = statusLine.split(" ")[1];
            }
            if (MediaUtils.isAboveAndroid10()) {
                File tempFile = new File(exportModel.exportTempPath);
                // ffmpeg wrote to exportTempPath, and its bytes are copied into the pending row,
                // which is then made visible by clearing IS_PENDING and setting DATA to
                // exportPath. Duration and size are read from the temp file, so it is deleted only
                // after the MediaItem is built.
                boolean isSuccess = MediaUtils.copyFileToUri(this, outputUri, tempFile);
                if (isSuccess) {
                    ContentValues videoMetadata = new ContentValues();
                    videoMetadata.put(MediaStore.Video.Media.IS_PENDING, 0);
                    videoMetadata.put(MediaStore.Images.Media.DATA, exportModel.exportPath);
                    getContentResolver().update(outputUri, videoMetadata, null, null);
                    mediaItem = new MediaItem(exportModel.exportPath,
                            new File(exportModel.exportPath).getName(),
                            MediaUtils.getVideoDuration(exportModel.exportTempPath),
                            new File(exportModel.exportTempPath).length(),
                            System.currentTimeMillis() / 1000);
                    mediaItem.uri = outputUri.toString();
                    mediaItem.durationText = time;
                    mediaItem.exportType = exportModel.exportType;
                    tempFile.delete();
                } else {
                    // A failed copy leaves mediaItem null, which is reported below as a failure
                    // even though ffmpeg returned success.
                    mediaItem = null;
                }
            } else {
                // Below Android 10, ffmpeg wrote straight to exportPath, so the item is read from
                // there and registered with the MediaStore afterwards.
                mediaItem = new MediaItem(exportModel.exportPath,
                        new File(exportModel.exportPath).getName(),
                        MediaUtils.getVideoDuration(exportModel.exportPath),
                        new File(exportModel.exportPath).length(),
                        System.currentTimeMillis() / 1000);
                mediaItem.exportType = exportModel.exportType;
                MediaUtils.addVideoToMediaStore(getApplicationContext(), exportModel.exportPath, new File(exportModel.exportPath).getName(), time, 0L);
            }

            if (mediaItem != null) {
                // A saved item is stored through DraftManager before the listener hears of
                // completion with exportPath.
                DraftManager.getInstance(getApplicationContext()).addMediaItem(mediaItem);
                Toast.makeText(getApplicationContext(), getString(R.string.create_file) + exportModel.exportPath, Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onExportComplete(exportModel.exportPath);
                }
            } else {
                if (listener != null) {
                    listener.onExportFailed();
                }
                Toast.makeText(getApplicationContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
            }
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            File file = new File(exportModel.exportPath);
            if (file.exists()) {
                file.delete();
            }
            // Above Android 10 ffmpeg wrote exportTempPath and the video waits in a pending row: both go.
            if (exportModel.exportTempPath != null) new File(exportModel.exportTempPath).delete();
            if (outputUri != null) getContentResolver().delete(outputUri, null, null);
        } else {
            if (listener != null) {
                listener.onExportFailed();
            }
            Toast.makeText(getApplicationContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
        }
        // Every return code ends here, so the notification, the statistics callback and the
        // service are released after each run.
        stopExport();
    }

    private MyApplication.ExportListener getProgressListener() {
        return MyApplication.getInstance().getExportListener();
    }


    /**
     * Builds the text "elapsed / total (percent%)" and posts it under NOTIFICATION_ID; it does
     * nothing while no file exists at exportPath.
     */
    public void updateNotificationProgress(String time, int progress) {
        if (new File(exportModel.exportPath).exists()) {
            String text = app.core.MediaUtils.formatDuration((int) app.core.MediaUtils.parseEncodedTime(time, exportModel.totalDuration) * 1000) + " / " + app.core.MediaUtils.formatDuration(exportModel.totalDuration) + " (" + progress + "%) ";
            notificationBuilder.setContentText(text);
            notification = notificationBuilder.build();
            if (notificationManager != null) {
                notificationManager.notify(NOTIFICATION_ID, notification);
            }
        }
    }

    /**
     * Registers updateProgress as the process-wide ffmpeg statistics callback; stopExport replaces
     * it with null.
     */
    public void enableStatisticsCallback() {
        Config.enableStatisticsCallback(statistics -> updateProgress(statistics));
    }

    /**
     * Cancel sets cancelled first, so statistics arriving during shutdown are ignored, then stops
     * ffmpeg and the service. A start intent without a model does nothing. On Android 10 and
     * above, the pending DCIM row is created before ffmpeg runs, and the callback is registered
     * before the command so early updates are caught. START_NOT_STICKY keeps the system from
     * recreating the service after it is killed unless new start intents are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals(ExportActions.ACTION_CANCEL)) {
                cancelled = true;
                FFmpeg.cancel();
                stopExport();
            } else if (action.equals(ExportActions.ACTION_START_EXPORT)) {
                this.exportModel = intent.getParcelableExtra(ExportActions.EXTRA_EXPORT_MODEL);
                if (this.exportModel != null) {
                    if (MediaUtils.isAboveAndroid10()) {
                        outputUri = MediaStoreHelper.insertMedia(this, new File(exportModel.exportPath), Environment.DIRECTORY_DCIM + File.separator + "ISlideshowMaker", "video/*");
                    }
                    startForegroundNotification();
                    enableStatisticsCallback();
                    runFfmpeg(exportModel.command);
                }
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Intent action and extra keys shared with the components that start or cancel the export.
     */
    public interface ExportActions {
        String ACTION_CANCEL = "action_cancel";
        String ACTION_EXPORT_COMPLETE = "action_export_complete";
        String ACTION_START_EXPORT = "action_start_export";
        String EXTRA_EXPORT_MODEL = "extra_export_model";
    }
}
