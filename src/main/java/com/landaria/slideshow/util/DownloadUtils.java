/*
 * Lists every regular file of the downloads folder as a MusicItem, numbered by its place in the
 * listing.
 */
package com.landaria.slideshow.util;

import android.content.Context;

import com.landaria.slideshow.model.MusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The music files kept in the app's downloads folder.
 */
public class DownloadUtils {
    public static List<MusicItem> getDownloadedMusics(Context context) {
        List<MusicItem> musics = new ArrayList<>();
        File[] files = new File(MediaUtils.getDownloadsFolder(context)).listFiles();
        // listFiles gives null when the folder is missing or can't be read, which yields an empty
        // list.
        if (files == null) return musics;
        for (File file : files) {
            if (file.isFile()) {
                // The id is the list size before adding, so ids run 0, 1, 2 in listing order;
                // subfolders are skipped.
                musics.add(new MusicItem(musics.size(), file.getName(), file.getAbsolutePath(), MediaUtils.getVideoDuration(file.getAbsolutePath())));
            }
        }
        return musics;
    }
}
