/*
 * Names the app's folders relative to a storage root, all under APP_FOLDER_NAME, plus one mutable
 * field for the temp folder chosen at start.
 */
package com.landaria.slideshow.util;

/**
 * Folder names of the app's storage, event names and ad placement keys.
 */
public class AppFolders {
    public static final String APP_FOLDER_NAME = "ISlideshowMaker";
    /**
     * Each subfolder is the app folder name, "/" and a name, so OUTPUT_FOLDER_NAME is
     * "ISlideshowMaker/Output"; the leading "." of the temp folder hides it from most file lists.
     */
    public static final String OUTPUT_FOLDER_NAME = APP_FOLDER_NAME + "/Output";
    public static final String DCIM_VIDEO_FOLDER_NAME = APP_FOLDER_NAME;
    public static final String TEMP_FOLDER_NAME = APP_FOLDER_NAME + "/.temp";
    public static final String DOWNLOADS_FOLDER_NAME = APP_FOLDER_NAME + "/Download";
    /** Subfolder of the app directory for cut music. */
    public static final String CUT_FOLDER = "Cut";

    /** The app's temp folder (set at start); its files are cleared when a played video closes. */
    public static String tempFolder;

    public static final String SCREEN_PREVIEW = "screen_preview";
    public static final String ADD_MUSIC_EVENT = "add_music";

    public static final String adPlacement = "placement_main";
    public static final String AD_EXIT_EDITOR = "placement_exit_editor";
}
