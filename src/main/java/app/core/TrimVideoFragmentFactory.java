/*
 * Resets four stored trim preferences to false, 0, 0 and null, then builds TrimVideoFragment from
 * the path, its file name and its measured duration.
 */
package app.core;

import androidx.fragment.app.Fragment;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.fragment.TrimVideoFragment;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PreferenceUtils;

import java.io.File;

/**
 * Builds the trim screen for a video path. The saved trim state is cleared first, so the screen
 * starts on the whole new video instead of restoring the previous video's range.
 */
public class TrimVideoFragmentFactory {

    public static Fragment create(String path) {
        MyApplication context = MyApplication.getInstance();
        PreferenceUtils.putBoolean(context, "key_save_state_trim_video", false);
        PreferenceUtils.putInt(context, "key_video_duration", 0);
        PreferenceUtils.putInt(context, "key_range_time", 0);
        PreferenceUtils.putString(context, "key_path_save", null);
        // getName keeps the last path segment, so "/x/y/clip.mp4" gives "clip.mp4"; the duration
        // is measured before the screen opens.
        return TrimVideoFragment.newInstance(path, new File(path).getName(), MediaUtils.getVideoDuration(path));
    }
}
