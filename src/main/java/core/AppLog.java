/*
 * Forwards each message to the shared Logger unchanged and holds no state.
 */
package core;

import com.landaria.slideshow.util.Logger;

/**
 * util.Logger.log under the name the photo editor uses.
 */
public class AppLog {
    public static void log(String msg) {
        Logger.log(msg);
    }
}
