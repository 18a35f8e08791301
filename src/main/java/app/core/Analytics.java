/*
 * Sends each event name to Logger prefixed with "event: " so events stand out in the log.
 */
package app.core;

import com.landaria.slideshow.util.Logger;

/**
 * Usage events. No analytics service is bundled, so events only go to the log.
 */
public class Analytics {
    public static void logEvent(String event) {
        Logger.log("event: " + event);
    }
}
