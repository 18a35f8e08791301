/*
 * Sends the theme-change broadcast only when ImageCreatorService reports that it has finished.
 * Otherwise it does nothing, and themeName is not read.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.landaria.slideshow.service.ImageCreatorService;

/**
 * Asks for a new frame render of the project. A render still running was cancelled by the caller
 * and reports its end itself; with none running, the end is reported at once, so the editor
 * starts the render for themeName.
 */
public class MediaOpener {
    public static void open(Context context, String themeName) {
        if (ImageCreatorService.finished) {
            // This action string must match the one the receiver is registered for.
            context.sendBroadcast(new Intent("ISlideshowMakeraction_change_theme"));
        }
    }
}
