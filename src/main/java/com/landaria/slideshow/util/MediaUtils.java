/*
 * Static helpers that read the device's MediaStore image, video and audio tables into the app's
 * model lists. They also build the app's storage folders, keep MediaStore rows in step with files
 * on disk, and format times, sizes and ffmpeg log lines for display. Each listing method runs its
 * own query, scales DATE_ADDED or DATE_MODIFIED to milliseconds, and fills a missing duration by
 * reading the file's metadata. The folder helpers pick a different root depending on
 * isAboveAndroid10, and each one creates the folder before returning its path. No state is shared
 * between calls.
 */
package com.landaria.slideshow.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LongSparseArray;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.landaria.slideshow.model.AlbumItem;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.Folder;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.model.MusicItem;
import com.landaria.slideshow.model.VideoModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import core.FolderDeleteTask;
import app.core.ProjectManager;

/**
 * Every member is static and nothing is kept between calls. Each query method opens its own cursor
 * and closes it once the rows are read.
 */
public class MediaUtils {
    /**
     * The file name is fixed and hidden by its leading dot, so every call returns the same file,
     * and a new frame written there replaces the last one. getAppDirectory creates the folder
     * before the File is built.
     */
    public static File getFrameFile(Context context) {
        String appFolder = getAppDirectory(context);
        return new File(appFolder, ".frame.png");
    }

    /**
     * Like getFrameFile, this returns one fixed hidden file in the app directory, so each new
     * effect image written there replaces the previous one.
     */
    public static File getEffectFile(Context context) {
        String appFolder = getAppDirectory(context);
        return new File(appFolder, ".effect.png");
    }

    /**
     * Groups images by MediaStore BUCKET_ID. Rows arrive newest DATE_ADDED first, so the first
     * existing image of a bucket creates its AlbumItem and gives it that newest date, and later
     * rows only add ClipItems. Files missing on disk are dropped, and a bucket whose files are all
     * missing never appears in the result.
     */
    public static List<AlbumItem> getImageFolders(Context context) {
        List<AlbumItem> folders = new ArrayList<>();
        LongSparseArray<AlbumItem> buckets = new LongSparseArray<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_ADDED,
        };

        final Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );

        if (cursor != null) {
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            final int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

            AlbumItem folderToAdd;
            while (cursor.moveToNext()) {
                long folderId = cursor.getLong(bucketColumn);
                String path = cursor.getString(dataColumn);
                // GIF and video suffixes are skipped. The test is case-sensitive, so a name ending
                // in upper-case ".MP4" is kept.
                if (path.endsWith(".gif") || path.endsWith(".mp4") || path.endsWith(".webm")
                        || path.endsWith(".mkv") || path.endsWith(".avi")
                        || path.endsWith(".flv") || path.endsWith(".wmv")) {
                    continue;
                }
                // This test and the one before the add check the same file. A ClipItem is
                // therefore only added once its bucket exists, and buckets.get(folderId) is not
                // null there.
                if (buckets.get(folderId) == null && new File(path).exists()) {
                    String bucketName = cursor.getString(bucketNameColumn);
                    // Without a bucket name, the parent folder path stands in. For example,
                    // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM".
                    if (bucketName == null) {
                        bucketName = path.substring(0, path.lastIndexOf("/"));
                    }
                    long folderDate = cursor.getLong(dateColumn);
                    folderToAdd = new AlbumItem(folderId, bucketName, path.substring(0, path.lastIndexOf("/")));
                    // A value with fewer than 13 digits is taken as seconds and scaled to
                    // milliseconds, so 1500000000 becomes 1500000000000. A 13-digit value is kept
                    // as milliseconds.
                    if (String.valueOf(folderDate).length() < 13) {
                        folderToAdd.dateAdded = folderDate * 1000;
                    } else {
                        folderToAdd.dateAdded = folderDate;
                    }
                    buckets.put(folderId, folderToAdd);
                }

                ClipItem image = new ClipItem(cursor.getInt(idColumn), path);
                if (new File(path).exists()) {
                    buckets.get(folderId).images.add(image);
                }
            }
            cursor.close();
        }

        // LongSparseArray iterates in ascending key order, so this copy is in bucket-id order
        // until the name sort below reorders it.
        for (int i = 0; i < buckets.size(); i++) {
            folders.add(buckets.valueAt(i));
        }

        Collections.sort(folders, new AlbumItem.NameComparator());
        return folders;
    }

    /**
     * Groups videos by BUCKET_ID like getImageFolders, but rows come by DATE_MODIFIED descending.
     * A folder's date is therefore the DATE_ADDED of its most recently modified video, which need
     * not be its newest added one. Each MediaItem carries the row id, path, date in milliseconds
     * and duration.
     */
    public static List<Folder> getVideoFolders(Context context) {
        List<Folder> folders = new ArrayList<>();
        LongSparseArray<Folder> buckets = new LongSparseArray<>();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION,
        };

        final Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column indexes are looked up again on every row. All fields are read before the
                // null-path check skips the row.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                long vId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                // The same seconds-to-milliseconds rule as getImageFolders: fewer than 13 digits
                // is scaled by 1000.
                if (String.valueOf(dateAdded).length() < 13)
                    dateAdded = dateAdded * 1000;
                if (path == null)
                    continue;
                if (name == null)
                    name = path.substring(0, path.lastIndexOf("/"));
                // A zero DURATION is replaced by the file's own metadata. When that read fails,
                // getVideoDuration gives -1 and that value is stored on the item.
                if (duration == 0){
                    duration = getVideoDuration(path);
                }
                // The folder is created from the first row of its bucket whose file exists, taking
                // that row's name, parent path and date.
                if (buckets.get(id) == null && new File(path).exists()) {
                    Folder folder = new Folder(id, name, path.substring(0, path.lastIndexOf("/")));
                    folder.dateAdded = dateAdded;
                    buckets.put(id, folder);
                }
                MediaItem item = new MediaItem();
                item.id = vId;
                item.path = path;
                item.dateAdded = dateAdded;
                item.duration = duration;
                if (new File(path).exists()) {
                    buckets.get(id).items.add(item);
                }
            }
            cursor.close();
        }

        for (int i = 0; i < buckets.size(); i++) {
            folders.add(buckets.valueAt(i));
        }

        Collections.sort(folders, new Folder.NameComparator());
        return folders;
    }

    /**
     * Reads the path stored under the " pref_last_folder_render" key, whose leading space is part
     * of the key. The path is handed to FolderDeleteTask on the shared thread pool, so the caller
     * does not wait. Nothing starts when getString gives null.
     */
    public static void loadLastFolder(Context context) {
        String last = PreferenceUtils.getString(context, " pref_last_folder_render");
        if (last != null) {
            new FolderDeleteTask().withFolder(last).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * Returns one flat list of images, newest first, with dates in milliseconds. Unlike
     * getImageFolders, there is no grouping and no check that the file still exists, but the same
     * case-sensitive GIF and video suffix filter applies.
     */
    public static List<ClipItem> getImageFiles(Context context) {
        List<ClipItem> data = new ArrayList<>();
        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.DATE_ADDED
        };

        final Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
        );

        if (cursor != null) {
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            final int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                Uri contentURI = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                String path = cursor.getString(dataColumn);
                long dateCreate = cursor.getLong(dateColumn);
                // Seconds are scaled to milliseconds, as in the folder methods.
                if (String.valueOf(dateCreate).length() < 13)
                    dateCreate = dateCreate * 1000;
                if (path.endsWith(".gif") || path.endsWith(".mp4") || path.endsWith(".webm")
                        || path.endsWith(".mkv") || path.endsWith(".avi")
                        || path.endsWith(".flv") || path.endsWith(".wmv")) {
                    continue;
                }
                ClipItem item = new ClipItem(cursor.getInt(idColumn), path);
                item.dateAdded = dateCreate;
                data.add(item);
            }
            cursor.close();
        }
        return data;
    }

    /**
     * Returns a flat list of videos. Rows with no path, or whose path ends in ".jpg" or ".png" in
     * any case, are skipped. A zero duration is read from the file, so a failed read leaves -1 on
     * the item.
     */
    public static List<MediaItem> getVideoFiles(Context context) {
        List<MediaItem> data = new ArrayList<>();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DURATION,
        };

        final Cursor cursor = context.getContentResolver().query(
                contentUri,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC"
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                long vId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));

                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                if (String.valueOf(dateAdded).length() < 13)
                    dateAdded = dateAdded * 1000;
                if (path != null) {
                    if (path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".png"))
                        continue;
                    if (duration == 0) {
                        duration = getVideoDuration(path);
                    }
                    MediaItem item = new MediaItem();
                    item.id = vId;
                    item.path = path;
                    item.dateAdded = dateAdded;
                    item.duration = duration;
                    data.add(item);
                }
            }
            // Sorts newest first by whole seconds. Items added within the same second compare
            // equal, and because the sort is stable they keep the cursor's DATE_MODIFIED order.
            Collections.sort(data, (x, y) -> (int) (y.dateAdded / 1000 - x.dateAdded / 1000));
            cursor.close();
        }

        return data;
    }

    /**
     * On SDK levels above Q, the folder sits under the app's own external DCIM files directory. On
     * older releases it sits at the root of shared external storage. The folder is created before
     * its path is returned.
     */
    public static String getAppDirectory(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + AppFolders.APP_FOLDER_NAME;
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.APP_FOLDER_NAME;
        }
        ensureDirectoryExists(output);
        return output;
    }

    /**
     * Returns true only when every listed permission is granted, and true when none are passed.
     * After the first denial, && stops calling checkSelfPermission.
     */
    public static boolean checkPermissionsGranted(Context context, String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted = granted && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Above Q the output folder is under the app's Downloads files directory. Below Q it is at the
     * storage root, next to the app folder.
     */
    public static String getOutputVideoFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + AppFolders.OUTPUT_FOLDER_NAME;
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.OUTPUT_FOLDER_NAME;
        }
        ensureDirectoryExists(output);
        return output;
    }

    /**
     * The Photo subfolder of the app folder. Above Q its root is the app's Downloads files
     * directory, while getAppDirectory uses DCIM, so on newer devices the two trees are separate.
     */
    public static String getPhotoFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + AppFolders.APP_FOLDER_NAME + File.separator + "Photo";
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.APP_FOLDER_NAME + File.separator + "Photo";
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * Needs no Context. Above Q it uses the shared public DCIM directory rather than an
     * app-specific one, and the folder name is fixed.
     */
    public static String getSlideshowMakerDcimFolder() {
        String output;
        if (isAboveAndroid10()) {
            output = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "ISlideshowMaker";
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ISlideshowMaker";
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * The same pattern as getSlideshowMakerDcimFolder, with the folder name taken from
     * AppFolders.DCIM_VIDEO_FOLDER_NAME.
     */
    public static String getDcimVideoFolder() {
        String output;
        if (isAboveAndroid10()) {
            output = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + AppFolders.DCIM_VIDEO_FOLDER_NAME;
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.DCIM_VIDEO_FOLDER_NAME;
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * Uses the same folder name as getSlideshowMakerDcimFolder. Above Q this one lives under the
     * app's Downloads files directory, while below Q both methods return the same path.
     */
    public static String getSlideshowMakerDownloadsFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + "ISlideshowMaker";
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ISlideshowMaker";
        }
        ensureDirectoryExists(output);
        return output;
    }

    /**
     * Above Q the temp folder is under the app's Downloads files directory, otherwise at the
     * storage root. It is created on each call if absent.
     */
    public static String getTempFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + AppFolders.TEMP_FOLDER_NAME;
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.TEMP_FOLDER_NAME;
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * The Sticker subfolder of the app folder. Above Q it shares the DCIM-based root used by
     * getAppDirectory.
     */
    public static String getStickerFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DCIM) + File.separator + AppFolders.APP_FOLDER_NAME + File.separator + "Sticker";
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.APP_FOLDER_NAME + File.separator + "Sticker";
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * copyDefaultMusic writes its bundled track into this folder.
     */
    public static String getDownloadsFolder(Context context) {
        String output;
        if (isAboveAndroid10()) {
            output = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + AppFolders.DOWNLOADS_FOLDER_NAME;
        } else {
            output = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AppFolders.DOWNLOADS_FOLDER_NAME;
        }
        ensureDirectoryExists(output);
        return output;
    }
    /**
     * mkdirs also creates any missing parent folders, and an existing path is left untouched. Its
     * boolean result is not checked here.
     */
    public static void ensureDirectoryExists(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Formats a time as minutes and seconds, both two digits. Whole hours are dropped, so 3725000
     * ms gives 3725 s and then "02:05".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long milliseconds) {
        final long seconds = milliseconds / 1000;
        return String.format("%02d:%02d", (seconds % 3600) / 60, seconds % 60);
    }


    /**
     * The name has one-second resolution, so two calls within the same second return the same
     * name. Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String generateImageName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date curDate = new Date();
        return String.format("Image_%s", formatter.format(curDate));
    }

    public static String generateAudioName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date curDate = new Date();
        return String.format("Audio_%s", formatter.format(curDate));
    }

    public static String generateVideoName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        Date curDate = new Date();
        return String.format("Video_%s", formatter.format(curDate));
    }


    /**
     * Takes the text after the last dot in the whole path and returns it with its dot, so
     * "/a/b.mov" gives ".mov". No dot gives ".mp4", and a null path throws inside the try and also
     * gives ".mp4". A dot in a folder name counts when the file name has none, so "/a.b/c" gives
     * ".b/c".
     */
    public static String getFileSuffix(String path) {
        try {
            int tmp = path.lastIndexOf(".");
            if (tmp == -1) {
                return ".mp4";
            }
            return "." + path.substring(tmp + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".mp4";
    }

    /**
     * Only clips whose path string starts with the app directory have their files removed. Clips
     * stored elsewhere are left alone, and the project's clip list itself is not changed.
     */
    public static void deleteAppFolderFiles(Context context) {
        String appFolder = getAppDirectory(context);
        /*
        Delete clips in current project
         */
        List<ClipItem> clips = ProjectManager.getInstance().getClips();
        for (ClipItem c :
                clips) {
            if (c.path.startsWith(appFolder)) {
                File f = new File(c.path);
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }
    /**
     * With checkDuration true, only paths ending in ".mp4" in any case are accepted. With it
     * false, a path is rejected if any of the listed extensions appears anywhere in it. On a
     * match, DATE_ADDED is scaled to milliseconds, a zero duration comes from
     * app.core.MediaUtils.getVideoDuration, and the row id is cast to int.
     */
    public static MediaItem findVideoInfo(Context context, String videoPath, boolean checkDuration) {
        Uri source_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri songCover = Uri.parse("content://media/external/audio/albumart");
        final String[] mediaInfoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE,
        };
        // No selection is passed, so the whole video table is scanned. The first row whose path
        // equals videoPath exactly and passes the format filter wins, and null comes back when
        // none does.
        Cursor cursor = context.getContentResolver().query(source_uri, mediaInfoProjection, null, null, null);
        MediaItem videoInfo = null;
        if (cursor != null && cursor.moveToNext()) {
            do {

                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                String resolution = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                long size = cursor.getLong(cursor
                        .getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                long dateAdded = cursor
                        .getLong(cursor
                                .getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));

                // Inside a do-while, continue jumps to the loop condition, so the scan moves on to
                // the next row.
                if (path == null)
                    continue;
                boolean isValid = checkDuration ? path.toLowerCase().endsWith(".mp4") : !path.contains(".mpg") && !path.contains(".webm")
                        && !path.contains(".flv") && !path.contains(".mpeg") && !path.contains(".wmv");
                if (videoPath.equals(path) && isValid) {
                    if (String.valueOf(dateAdded).length() < 13) {
                        dateAdded = dateAdded * 1000;
                    }
                    if (duration == 0) {
                        duration = app.core.MediaUtils.getVideoDuration(path);
                    }
                    videoInfo = new MediaItem((int) id, path, title == null ? "" : title, duration, size, dateAdded, resolution);
                    break;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoInfo;
    }

    /**
     * Lists music files, newest DATE_ADDED first. Each kept row becomes a MusicItem with its id,
     * title, path, artist, duration and album id.
     */
    public static List<MusicItem> getAudioFiles(Context context) {
        List<MusicItem> musics = new ArrayList<>();
        final String[] projection = {
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DURATION,
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.AudioColumns.DATE_ADDED + " DESC");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                // Rows with an empty path or a file missing on disk are skipped first, so the
                // later checks and the metadata read only see existing files.
                if (TextUtils.isEmpty(path) || !(new File(path).exists())) {
                    continue;
                }
                // The same case-sensitive GIF and video suffix filter as the image lists.
                if (path.endsWith(".gif") || path.endsWith(".mp4") || path.endsWith(".webm")
                        || path.endsWith(".mkv") || path.endsWith(".avi")
                        || path.endsWith(".flv") || path.endsWith(".wmv")) {
                    continue;
                }
                // Empty or null titles and artists become "Unknown", so MusicItem never receives
                // null for either.
                if (title == null || TextUtils.isEmpty(title)) title = "Unknown";
                if (TextUtils.isEmpty(artist)) artist = "Unknown";

                // A duration of one second or less, including 0, is read again from the file. A
                // failed read returns -1, which then fails the over-1000 test below.
                if (duration <= 1000) {
                    duration = getVideoDuration(path);
                }
                // A track is kept only if it lasts over one second and ends in mp3, aac, flac or
                // wav in any case. A 900 ms clip is dropped.
                if (duration > 1000 &&
                        (path.toLowerCase().endsWith(".mp3")
                                || path.toLowerCase().endsWith(".aac")
                                || path.toLowerCase().endsWith(".flac")
                                || path.toLowerCase().endsWith(".wav"))) {
                    musics.add(new MusicItem(id, title, path, artist, duration, albumId));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return musics;
    }
    /**
     * Matches the query against each video's path, not its title. Both sides are lowercased and
     * stripped of accents by app.core.MediaUtils.removeAccents. An empty query matches every
     * video, and the input order is kept.
     */
    public static List<VideoModel> searchVideos(List<VideoModel> videos, String query) {
        String q = app.core.MediaUtils.removeAccents(query.toLowerCase());
        List<VideoModel> matches = new ArrayList<>();
        for (VideoModel video : videos) {
            if (app.core.MediaUtils.removeAccents(video.getPath().toLowerCase()).contains(q)) {
                matches.add(video);
            }
        }
        return matches;
    }
    /**
     * Deletes rows of the MediaStore Files collection whose DATA equals path exactly. Returns the
     * number of rows removed, 0 when none match, or -1 when the resolver throws.
     */
    public static long deleteVideoFile(Context context, String path) {
        long deletedRow = -1;
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        try {
            deletedRow = context.getContentResolver().delete(uri, selection, new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deletedRow;
    }

    /**
     * An entry of app.core.MediaUtils.VIDEO_EXTENSIONS counts wherever it appears in url, not only
     * at the end. The first hit returns true.
     */
    public static boolean isVideoExtension(String url) {
        for (int i = 0; i < app.core.MediaUtils.VIDEO_EXTENSIONS.length; i++) {
            if (url.contains(app.core.MediaUtils.VIDEO_EXTENSIONS[i])) {
                return true;
            }
        }
        return false;
    }


    /**
     * Opens uri for writing in "w" mode and copies the file in 1 KB chunks. Returns true after a
     * full copy and flush. Returns false when the resolver gives no stream or any exception is
     * thrown. The try-with-resources names the existing variable os, so both streams are closed.
     */
    public static boolean copyFileToUri(Context ctx, Uri uri, File sourceFile) {
        ContentResolver cr = ctx.getContentResolver();
        try {
            OutputStream os = cr.openOutputStream(uri, "w");
            if (os != null) {
                try (os; FileInputStream fi = new FileInputStream(sourceFile)) {
                    final byte[] bs = new byte[1024];
                    int count = 0;
                    // read returns -1 at the end of the file, which ends the loop.
                    while ((count = fi.read(bs)) > 0) {
                        os.write(bs, 0, count);
                    }
                    os.flush();
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Copies the raw resource to "Default music1.mp3" in the downloads folder once. If that file
     * already exists, true is returned without copying, so passing a different rawID later does
     * not replace it.
     */
    public static boolean copyDefaultMusic(Context context, int rawID) {
        String downloadFolder = getDownloadsFolder(context);
        File dir = new File(downloadFolder);
        if (!dir.exists()) dir.mkdirs();
        File toFile = new File(downloadFolder, "Default music1.mp3");
        if (toFile.exists()) return true;
        try (InputStream is = context.getResources().openRawResource(rawID);
             FileOutputStream fos = new FileOutputStream(toFile)) {
            byte[] buff = new byte[1024];
            int count = 0;
            while ((count = is.read(buff)) > 0) {
                fos.write(buff, 0, count);
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A partial copy would count as done on the next call.
        toFile.delete();
        return false;
    }

    /**
     * Sets DATA to newPath on image rows whose _data equals _resPath, and sets TITLE only below Q.
     * The method returns -1 whatever the update does, and update exceptions are printed and not
     * passed on.
     */
    public static long updateImageRecord(String _resPath, String newName, Context context, String newPath) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mResolver = context.getContentResolver();

        String where = "_data = ?";
        Cursor cursor = mResolver.query(uri, null, where, new String[]{_resPath}, null);
        ContentValues cv = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Images.Media.TITLE, newName);
        }
        cv.put(MediaStore.Images.Media.DATA, newPath);
        File resFile = new File(_resPath);
        try {
            // The where argument is resFile.getAbsolutePath(), which equals _resPath only when
            // _resPath is already absolute. The stored DATA string must match exactly.
            mResolver.update(uri, cv, where, new String[]{resFile.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return -1;
    }

    /**
     * The video-table counterpart of updateImageRecord: DATA always becomes newPath, TITLE is set
     * only below Q, and -1 is returned in every case.
     */
    public static long updateVideoRecord(String _resPath, String newName, Context context, String newPath) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mResolver = context.getContentResolver();

        String where = MediaStore.Video.Media.DATA + " = ?";
        Cursor cursor = mResolver.query(uri, null, where, new String[]{_resPath}, null);

        ContentValues cv = new ContentValues();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cv.put(MediaStore.Video.Media.TITLE, newName);
        }
        cv.put(MediaStore.Video.Media.DATA, newPath);
        File resFile = new File(_resPath);
        try {
            mResolver.update(uri, cv, where, new String[]{resFile.getAbsolutePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();
        return -1;
    }

    /**
     * Writes the new file name as TITLE and DISPLAY_NAME, and newPath as DATA, to the rows
     * addressed by uri. The where clause is null, so every row uri covers is changed; pass a
     * single item's uri. Returns the number of rows changed, or -1 on an exception.
     */
    public static long renameMediaEntry(String newPath, Uri uri, Context context) {
        try {
            ContentValues data = new ContentValues();
            data.put(MediaStore.Video.Media.TITLE, new File(newPath).getName());
            data.put(MediaStore.Video.Media.DATA, newPath);
            data.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
            return context.getContentResolver().update(uri, data, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes the same three values as renameMediaEntry, with the same return of the changed-row
     * count or -1.
     */
    public static long renameMediaRecord(String newPath, Uri uri, Context context) {
        try {
            ContentValues data = new ContentValues();
            data.put(MediaStore.Video.Media.TITLE, new File(newPath).getName());
            data.put(MediaStore.Video.Media.DATA, newPath);
            data.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
            return context.getContentResolver().update(uri, data, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes whatever rows uri addresses. Returns their count, or -1 when the resolver throws.
     */
    public static long deleteContentUri(Context context, Uri uri) {
        try {
            return context.getContentResolver().delete(uri, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Lists videos longer than one second with titles and resolutions never null and DATE_MODIFIED
     * in milliseconds. onlyMp4 narrows the list to ".mp4" paths; otherwise several container types
     * are left out.
     */
    public static List<VideoModel> getVideoModels(Context context, int sortOption, boolean onlyMp4) {
        String orderBy = "title";
        // 0 sorts by title ascending, 1 by title descending, 2 oldest added first and 3 newest
        // added first. Any other value keeps the "title" default.
        switch (sortOption) {
            case 0:
                orderBy = "title";
                break;
            case 1:
                orderBy = "title DESC";
                break;
            case 2:
                orderBy = "date_added ASC";
                break;
            case 3:
                orderBy = "date_added DESC";
                break;
        }
        Uri source_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri songCover = Uri.parse("content://media/external/audio/albumart");
        List<VideoModel> videoList = new ArrayList<>();
        final String[] mediaInfoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE
        };
        Cursor cursor = context.getContentResolver().query(source_uri, mediaInfoProjection, null, null, orderBy);
        if (cursor != null && cursor.moveToNext()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                long modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED));
                if (title == null) title = "";
                if (resolution == null) resolution = "";
                // DATE_MODIFIED is scaled from seconds to milliseconds by the same 13-digit rule
                // used elsewhere.
                if (String.valueOf(modified).length() < 13) modified *= 1000;

                // Exceptions are caught per row, so one bad row does not stop the rest of the
                // scan.
                try {
                    // The ".mp4" test is a substring match anywhere in the path. Both branches
                    // require a path and a duration over one second, and no metadata read happens
                    // here, so a video with a zero DURATION is left out.
                    if (onlyMp4) {
                        if (path != null && duration > 1000) {
                            if (path.contains(".mp4")) {
                                videoList.add(new VideoModel(id, title, duration, path, resolution, size, modified));
                            }
                        }
                    } else {
                        if (path != null &&
                                duration > 1000 &&
                                !path.contains(".mpg") &&
                                !path.contains(".webm") &&
                                !path.contains(".flv") &&
                                !path.contains(".mpeg") &&
                                !path.contains(".wmv") &&
                                !path.contains(".mts") &&
                                !path.contains(".mkv")
                        ) {
                            videoList.add(new VideoModel(id, title, duration, path, resolution, size, modified));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        // Collections.sort uses VideoModel's own ordering, which decides the final order. Because
        // the sort is stable, only items that compare equal keep the order chosen by orderBy.
        if (videoList.size() > 0) Collections.sort(videoList);
        return videoList;
    }

    /**
     * Formats a time with tenths of a second, e.g. 3723456 ms gives "1:02:03.4" and 83456 ms gives
     * "01:23.4".
     */
    public static String formatTime(final long milliseconds) {
        final long ms = (milliseconds / 10) % 100;
        final long seconds = (milliseconds / 1000) % 60;
        final long minutes = (milliseconds / (1000 * 60)) % 60;
        final long hours = milliseconds / (1000 * 60 * 60);
        // ms holds hundredths of a second and dividing by 10 leaves the tenths digit, truncated
        // rather than rounded. For example, 1999 ms gives "00:01.9".
        String tenth = ms / 10 + "";

        String secondsString = seconds < 10 ? "0" + seconds : "" + seconds;
        String minutesString = minutes < 10 ? "0" + minutes : "" + minutes;
        String hoursString = "" + hours;
        // Hours appear only when non-zero and are not zero-padded. Minutes and seconds are always
        // two digits.
        return hours > 0 ? hoursString + ":" + minutesString + ":" + secondsString + "." + tenth : minutesString + ":" + secondsString + "." + tenth;
    }


    /**
     * Adds or refreshes the MediaStore row for a file that exists on disk, and returns null at
     * once if it does not. A zero duration is filled from app.core.MediaUtils.getVideoDuration.
     */
    public static Uri addVideoToMediaStore(Context context, String videoPath /* Absolute path to the video file */,
                                               String title, String resolution, long duration) {
        File video = new File(videoPath);
        if (!video.exists()) return null;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
        values.put(MediaStore.Video.Media.SIZE, new File(videoPath).length());
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DATA, videoPath);
        values.put(MediaStore.Video.Media.DURATION,
                duration == 0 ? app.core.MediaUtils.getVideoDuration(videoPath) : duration);
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        // DATE_ADDED and DATE_MODIFIED are stored in seconds, while DATE_TAKEN is stored in
        // milliseconds, matching MediaStore's units for those columns.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, Calendar.getInstance().getTimeInMillis());

        ContentResolver resolver = context.getContentResolver();
        String where = MediaStore.Video.Media.DATA + " = ?";
        // An exact DATA lookup decides between update and insert, so calling again for the same
        // path does not add a second row.
        Cursor videoCursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                new String[]{videoPath},
                null
        );
        Uri uri = null;

        try {
            if (videoCursor != null && videoCursor.moveToFirst()) {
                // video already exists in MediaStore, update its information
                resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, where, new String[]{videoPath});
                // If the _ID column is missing, getColumnIndexOrThrow throws. The catch below then
                // leaves uri null while the update has already been applied.
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
            } else {
                // video does not exist in MediaStore, insert it
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                // The scan broadcast is sent only after an insert, not after an update of an
                // existing row.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (videoCursor != null) videoCursor.close();
        }
        // The uri of the video's row; null when the file is missing or the insert failed.
        return uri;
    }

    /**
     * Returns the duration in milliseconds from the file's metadata. Any Exception gives -1,
     * including a missing key, because Integer.valueOf(null) throws NumberFormatException.
     * Throwables that are not Exceptions, such as Errors, reach the outer catch and are rethrown
     * unchanged through sneakyThrow.
     */
    public static int getVideoDuration(String videoPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return Integer.valueOf(duration);
            } catch (Exception e) {
                e.printStackTrace();
                retriever.release();
                return -1;
            } finally {
                retriever.release();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }


    /**
     * Behaves exactly like getFileSuffix: text after the last dot, or ".mp4" when there is no dot
     * or the path is null.
     */
    public static String getFileExtension(String path) {
        try {
            int tmp = path.lastIndexOf(".");
            if (tmp == -1) {
                return ".mp4";
            }
            return "." + path.substring(tmp + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ".mp4";
    }


    /**
     * Scans the whole video table for the first row whose path equals videoPath and whose duration
     * is positive, with the same extension exclusions as findVideoInfo. When nothing matches, the
     * fresh VideoModel with an empty title is returned rather than null.
     */
    public static VideoModel getVideoModel(Context context, String videoPath) {
        Uri source_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri songCover = Uri.parse("content://media/external/audio/albumart");
        VideoModel videoModel = new VideoModel();
        videoModel.setTitle("");
        final String[] mediaInfoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.ALBUM,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.MIME_TYPE,
        };
        Cursor cursor = context.getContentResolver().query(source_uri, mediaInfoProjection, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION));
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_ADDED));
                String thump = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));


                // The extension exclusions use contains, so ".mpeg" is also caught by the ".mpg"
                // test only where that substring actually occurs.
                if (path != null && videoPath.equals(path) && duration > 0 && !path.contains(".mpg") && !path.contains(".webm") && !path.contains(".flv") && !path.contains(".mpeg") && !path.contains(".wmv")) {
                    if (String.valueOf(dateAdded).length() < 13) {
                        dateAdded = dateAdded * 1000;
                    }
                    // A null title or resolution becomes "", and DATE_ADDED has been scaled to
                    // milliseconds just above.
                    videoModel = new VideoModel(id, title == null ? "" : title, duration, path, resolution == null ? "" : resolution, size, dateAdded);
                    videoModel.setThumbnailPath(thump);
                    break;
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return videoModel;
    }
    /**
     * Acts only when the activity has a focused view with a window token; otherwise it does
     * nothing. Flag 0 requests no special hide behaviour.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    /**
     * Reports only that the active network is connected, not that any remote host answers;
     * isOnline tests that.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Checks reachability by opening a connection to a public DNS server
    public static boolean isOnline() {
        try {
            Socket socket = new Socket();
            // Opens a TCP connection to port 53 with a 10000 ms timeout. This blocks the calling
            // thread for up to that long, and Android rejects network calls on the main thread.
            socket.connect(new InetSocketAddress("8.8.8.8", 53), 10000);
            socket.close();
            return true;
        } catch (IOException | OutOfMemoryError e) {
            return false;
        }
    }
    /**
     * True only for API levels after Q. Android 10 itself therefore takes the storage-root branch
     * in the folder helpers.
     */
    public static boolean isAboveAndroid10() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }


    /**
     * format is an Android DateFormat pattern, and time is in epoch milliseconds.
     */
    public static String formatDate(String format, long time) {
        return DateFormat.format(format, time).toString();
    }

    /**
     * Formats a byte count with a unit prefix; si chooses powers of 1000 with "kB", otherwise
     * powers of 1024 with "KiB". For example, 999 gives "999 B".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the whole number of times unit fits as a power. For 1536 bytes with si false,
        // log(1536)/log(1024) is about 1.06, so exp is 1 and the result is "1.5 KiB"; with si true
        // it is "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // charAt(exp - 1) picks the prefix letter, and binary units add "i". Values at or above
        // the sixth power of unit run past the prefix string.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator follows the device.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * The first video size in an ffmpeg log with the space before it, e.g. " 320x240", or "" when
     * there is none. The codec tags in the log ("0x31637661") are not sizes.
     */
    public static String parseResolution(String log) {
        // Each side of the size needs 2 to 5 digits and must be followed by a space or comma. For
        // example, "Video: h264, yuv420p, 1280x720 [SAR 1:1]" gives " 1280x720". A null log is
        // treated as empty, and the pattern is compiled on each call.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(" (\\d{2,5}x\\d{2,5})[ ,]").matcher(log == null ? "" : log);
        return m.find() ? " " + m.group(1) : "";
    }

    /** The first line of an ffmpeg log that tells of a failure, or "". */
    public static String getFailureReason(String log) {
        // Matching ignores case, so "Failed" and "FAIL" both count.
        return findLine(log, "fail");
    }

    /** The first line of an ffmpeg log that tells of an error, or "". */
    public static String getErrorLine(String log) {
        // Matching ignores case, so lines starting "Error" or "[error]" both count.
        return findLine(log, "error");
    }

    /** File names ffmpeg echoes in quotes ("Output #0, mp4, to '...'") are not looked at. */
    private static String findLine(String log, String word) {
        // The log is split on newlines. On each line, the greedy "'.*'" removes everything from
        // the first quote to the last, so "Output #0, mp4, to '/x/error.mp4':" becomes "Output #0,
        // mp4, to :" and does not match "error". The line returned is the original, not the
        // stripped copy. A null log or no match gives "".
        if (log != null) {
            for (String line : log.split("\\n")) {
                if (line.replaceAll("'.*'", "").toLowerCase(Locale.US).contains(word)) {
                    return line;
                }
            }
        }
        return "";
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so this unchecked cast lets any
        // checked Throwable escape unchanged. The return type lets callers write "throw
        // sneakyThrow(t)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
