/*
 * Static helpers shared across the app: key, extension and folder constants, media duration and
 * file-size lookups, time and duration text, accent-insensitive music search, filename checks, a
 * sine-wave Path builder, and Android device and service queries. The methods keep no state
 * between calls; static fields hold only constants and the compiled regex that parseEncodedTime
 * reads. removeAccents does the normalising for filterMusicByName, and INVALID_CHARS is the list
 * that containsInvalidChar scans.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.landaria.slideshow.model.MusicItem;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaUtils {
    /**
     * Day-first pattern in DateFormat syntax, meant to be passed as the pattern argument of
     * formatTimestamp.
     */
    public static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";
    public static final String PATH_KEY = "path";
    public static final String FINISH_CREATE_KEY = "Finish_create";
    public static final String NAME_FILE_KEY = "NAME_FILE";
    public static final String COMPLETE_MUSIC_KEY = "Complete_music";
    public static final String MUSIC_TYPE = "MUSIC";
    public static final String POSITION_KEY = "position";
    public static final String UPDATE_IMAGE_KEY = "update_image";
    public static final String UPDATE_DELETE_KEY = "update_delete";
    public static final String FILE_PATH_KEY = "File_path";
    public static final String STOP_KEY = "stop";
    public static final String GET_DATA_KEY = "get_data";
    public static final String SAVE_PATH_KEY = "SavePath";
    public static final String TREE_URI_KEY = "treeUri";
    public static final String COUNT_PRO_KEY = "count_pro";
    public static final String EXTRA_VIDEO_DURATION_KEY = "extra_video_duration_v2";
    public static final String CANCEL_VIDEO_KEY = "cancel_video";
    public static final String COUNT_OPEN_APP_KEY = "count_open_app";
    public static final String DELETE_VIDEO_KEY = "delete_videl";
    public static final String AVI_EXTENSION = ".avi";
    public static final String FLV_EXTENSION = ".flv";
    public static final String OGG_EXTENSION = ".ogg";
    public static final String WAV_EXTENSION = ".wav";
    public static final String AAC_EXTENSION = ".aac";
    public static final String MP3_EXTENSION = ".mp3";
    public static final String M4A_EXTENSION = ".m4a";
    public static final String FLAC_EXTENSION = ".flac";
    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".mkv", ".mov", ".avi", ".3gp", ".webm", ".flv", ".wmv", ".mpg", ".mpeg", ".ts"};
    public static final int DEFAULT_COUNT = 3;
    public static final int FRAME_RATE = 30;
    public static final int NONE = -1;
    public final static String TAG = "FrissonView";
    public static final int OPAQUE_BLACK = 0xff000000;
    public static final int DEFAULT_LIMIT = 50;
    public static final int BLACK_COLOR = 0xff000000;

    public static final String APP_FOLDER_NAME = "/BsSlideShow";
    public static final String SAVE_ROOT_DIR = "/storage/emulated/0/BsSlideShow/";
    public static final String APP_NAME = "Example Studio";
    public static final int DEFAULT_QUALITY = 90;

    /**
     * Substrings rejected by containsInvalidChar; dot and hyphen are included, so a title such as
     * "my-trip" or "v1.2" counts as invalid.
     */
    public static final String[] INVALID_CHARS = {"%", "/", "#", "^", ":", "?", ",", "{", "}", "]", "[", "<", ">", "~", "-", "\\", "."};

    private static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    /**
     * Returns the duration metadata (ms) as an int. Returns -1 when the source cannot be opened
     * or the value is missing or not numeric. The retriever is released on every path.
     */
    public static int getVideoDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // When the duration key is absent, extractMetadata gives null and Integer.valueOf
            // throws NumberFormatException, which the catch below turns into the -1 return.
            return Integer.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // release() is declared to throw IOException, so it needs its own try inside finally;
            // otherwise a failure there would replace the method's return value.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Returns false when there is no drawable, checks the wrapped bitmap for a BitmapDrawable, and
     * returns true for any other drawable type, such as a color or vector drawable.
     */
    public static boolean hasBitmap(@androidx.annotation.NonNull ImageView imageView) {
        boolean result;
        boolean defaultResult = true;
        Drawable drawable = imageView.getDrawable();
        boolean hasDrawable = drawable != null;
        if (hasDrawable && drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap() != null;
            return result;
        }
        result = hasDrawable ? defaultResult : false;
        return result;
    }

    /**
     * Uses binary units, and anything under 1 MiB is shown in Kb, e.g. 500 bytes gives "0.49 Kb",
     * 1536 gives "1.50 Kb", 5,242,880 gives "5.00 Mb"; sizes of 1 TiB or more return an empty
     * string.
     */
    public static String formatFileSize(long l) {
        float f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if (l < 1024f * 1024f) {
            f = l / 1024f;
            return decimalFormat.format(f) + " Kb";
        }
        if (l < 1024f * 1024f * 1024f) {
            f = l / (1024f * 1024f);
            return decimalFormat.format(f) + " Mb";
        }
        if (l < 1024f * 1024f * 1024f * 1024f) {
            f = l / (1024f * 1024f * 1024f);
            return decimalFormat.format(f) + " Gb";
        }
        return "";
    }

    // Closed shape from the top edge (y = 0) down to a sine wave running along the bottom.
    public static Path createWavePath(float width, float height, float amplitude, float phase, float period) {
        Path path = new Path();
        // Lowering the baseline by amplitude keeps the crests inside the shape, because sin peaks
        // at 1 and baseY + amplitude equals height.
        float baseY = height - amplitude;
        path.moveTo(0.0f, 0.0f);
        path.lineTo(0.0f, baseY);
        int step = 0;
        // Samples every 10 px while step < width + 10, so the last point lands at or past width
        // and the right edge is always covered.
        while ((float) step < width + 10.0f) {
            float x = step;
            // x keeps the step from before the increment, while the sine receives the incremented
            // step, treated as degrees and stretched by period, plus phase in radians; e.g. period
            // 1 and new step 90 give sin(pi/2 + phase).
            path.lineTo(x, (float) Math.sin(Math.PI * (step += 10) / 180.0 / period + phase) * amplitude + baseY);
        }
        path.lineTo(width, 0.0f);
        path.close();
        return path;
    }

    public static String formatTimestamp(String timeMillis, String pattern) {
        // timeMillis must be a decimal epoch-millisecond string; anything else makes
        // Long.parseLong throw NumberFormatException.
        return DateFormat.format(pattern, Long.parseLong(timeMillis)).toString();
    }


    /**
     * Returns the text after the last dot, e.g. "clip.final.mp4" gives "mp4"; a name with no dot
     * gives "".
     */
    public static String getFileExtension(String fileName) {
        String[] split = fileName.split("\\.");
        if (split.length >= 2) {
            return split[split.length - 1];
        }
        return "";
    }

    /**
     * The character class has no dot, so "time=00:01:05.20" captures only "00:01:05" and
     * fractional seconds never reach the parser.
     */
    private static Pattern TIME_PATTERN = Pattern.compile("time=([\\d\\w:]+)");

    public static String removeAccents(String str) {
        // NFD splits a letter such as "é" into "e" plus a combining mark, which the regex then
        // strips.
        String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        // Đ and đ have no decomposition, so NFD leaves them intact and they are mapped by hand.
        return pattern.matcher(nfdNormalizedString).replaceAll("")
                .replaceAll("Đ", "D").replaceAll("đ", "d");
    }

    // Reads the "time=" value of an encoder progress line and returns it in seconds.
    public static long parseEncodedTime(String message, long totalDurationInMs) {
        // Only progress lines containing "speed" are parsed, and all others return 0; e.g.
        // "time=00:01:05.20 speed=1x" gives 0 + 60 + 5 = 65 seconds.
        if (message.contains("speed")) {
            Matcher matcher = TIME_PATTERN.matcher(message);
            if (matcher.find()) {
                String progressTime = String.valueOf(matcher.group(1));
                // Expects the capture as hours:minutes:seconds, each a whole number.
                String[] times = progressTime.split(":");
                long hoursInSeconds = TimeUnit.HOURS.toSeconds(Long.parseLong(times[0]));
                long minutesInSeconds = TimeUnit.MINUTES.toSeconds(Long.parseLong(times[1]));
                long seconds = Long.parseLong(times[2]);
                long encodedTimeInSecond = hoursInSeconds + minutesInSeconds + seconds;
                return encodedTimeInSecond;
            }
        }
        return 0;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLollipopMr1OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isLollipopMr1() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Fills index 0 with the width and index 1 with the height of the default display, in pixels.
     */
    public static int[] getScreenSize(Activity context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int[] screenSize = new int[2];
        screenSize[1] = displayMetrics.heightPixels;
        screenSize[0] = displayMetrics.widthPixels;
        return screenSize;
    }

    /**
     * Lowercases and strips accents on both sides, so "Ca" matches "Cà phê"; an empty query
     * matches every item, since contains("") is true.
     */
    public static ArrayList<MusicItem> filterMusicByName(List<MusicItem> musicDatas, String query) {
        String normalizeQuery = removeAccents(query.toLowerCase());
        ArrayList<MusicItem> results = new ArrayList<>();
        for (MusicItem music : musicDatas) {
            String musicName = removeAccents(music.getName().toLowerCase());
            if (musicName.contains(normalizeQuery)) {
                results.add(music);
            }
        }
        return results;
    }

    /**
     * The float result is truncated, e.g. 10 dp at density 2.625 is 26.25 and becomes 26.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Deletes the rows of the external MediaStore files table whose DATA column equals path
     * exactly; the number of deleted rows is only logged.
     */
    public static void deleteMediaFile(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{path});
        Log.e("bbb", "result___" + result);
    }

    /**
     * Null arguments are skipped, and only List and Map arguments are cleared; any other object is
     * ignored.
     */
    public static void clearCollections(Object... objects) {
        for (Object o : objects) {
            if (o != null) {
                if (o instanceof List) {
                    ((List) o).clear();
                } else if (o instanceof Map) {
                    ((Map<?, ?>) o).clear();
                }
            }
        }
    }


    /**
     * Stops at the first match in INVALID_CHARS and returns false only if none occurs.
     */
    public static boolean containsInvalidChar(String title) {
        for (int i = 0; i < INVALID_CHARS.length; i++) {
            if (title.contains(INVALID_CHARS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the text after the last dot, e.g. "song.m4a" gives ".m4a"; with no dot the result
     * falls back to ".mp3".
     */
    public static String getExtensionWithDot(String fileName) {
        try {
            int index = fileName.lastIndexOf(".");
            if (index == -1) {
                return MP3_EXTENSION;
            } else {
                String extension = fileName.substring(index + 1);
                return "." + extension;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MP3_EXTENSION;
        }
    }

    /**
     * Pads minutes and seconds to two digits and shows hours only when they are non-zero, e.g.
     * 65,000 ms gives "01:05" and 3,725,000 ms gives "1:02:05".
     */
    public static String formatDuration(long duration) {
        String durationText;
        long seconds = (duration / 1000) % 60;
        long minutes = (duration / (1000 * 60)) % 60;
        long hours = (duration / (1000 * 60 * 60));
        durationText = "";
        String second = "";
        String minute = "";
        String hour = "";
        if (seconds < 10) {
            second += "0";
        }
        second += seconds;

        if (minutes < 10) {
            minute += "0";
        }
        minute += minutes;
        hour += hours;
        if (hours > 0) {
            durationText = hour + ":" + minute + ":" + second;
        } else {
            durationText = minute + ":" + second;
        }
        return durationText;
    }

    /**
     * Compares the fully qualified class name with every entry that getRunningServices returns,
     * with no limit on the count.
     */
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
