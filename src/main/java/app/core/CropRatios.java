/*
 * Holds shared numeric constants for modes, timing, progress and scaling, and builds the list of
 * crop aspect ratios as AspectRatio entries, each with a group label, a display title and a width
 * and height pair.
 */
package app.core;

import com.landaria.slideshow.libeditimage.model.AspectRatio;

import java.util.ArrayList;
import java.util.List;

public class CropRatios {
    public static final int MODE_NONE = 0;
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    public static final int MODE_FOURTH = 4;
    public static final int MODE_FIFTH = 5;
    public static final int DURATION_MS = 1000;
    public static final int MAX_PROGRESS = 100;
    public static final float SCALE_IN_STEP = 1.05f;
    public static final float SCALE_OUT_STEP = 0.95f;
    public static final float MAX_SCALE = 2.0f;


    /**
     * Builds a fresh list of 14 entries on each call, so a caller can change its copy without
     * affecting others. The order is fixed as written, and 1:1 and 9:16 each appear twice under
     * different group labels.
     */
    public static List<AspectRatio> getAspectRatios() {
        List<AspectRatio> aspectRatios = new ArrayList<>();
        // The Default entry carries 0 for both dimensions instead of a real ratio.
        aspectRatios.add(new AspectRatio("Default", "Default", 0.0f, 0.0f));
        aspectRatios.add(new AspectRatio("Ins", "1:1", 1.0f, 1.0f));
        aspectRatios.add(new AspectRatio("Ins", "4:5", 4.0f, 5.0f));
        aspectRatios.add(new AspectRatio("Ratio", "9:16", 9.0f, 16.0f));
        aspectRatios.add(new AspectRatio("Ratio", "16:9", 16.0f, 9.0f));
        aspectRatios.add(new AspectRatio("Fb", "1:1", 1.0f, 1.0f));
        aspectRatios.add(new AspectRatio("Fb", "9:16", 9.0f, 16.0f));
        aspectRatios.add(new AspectRatio("Ratio", "1:2", 1.0f, 2.0f));
        aspectRatios.add(new AspectRatio("Ratio", "2:3", 2.0f, 3.0f));
        aspectRatios.add(new AspectRatio("Ratio", "3:4", 3.0f, 4.0f));
        aspectRatios.add(new AspectRatio("Ratio", "5:4", 5.0f, 4.0f));
        aspectRatios.add(new AspectRatio("Ratio", "4:3", 4.0f, 3.0f));
        aspectRatios.add(new AspectRatio("Ratio", "3:2", 3.0f, 2.0f));
        aspectRatios.add(new AspectRatio("Ratio", "2:1", 2.0f, 1.0f));
        return aspectRatios;
    }

}
