/*
 * Keeps the slideshow's frame choice, transition id and overlay alpha as ints in the app's
 * settings, behind one shared instance. The frame is stored as an index into a fixed table of
 * drawables, and getFrameResId maps that index back to a resource. The overlay value is stored
 * shifted up by one, so a stored 0 can mean unset.
 */
package app.core;

import android.content.Context;

import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The frame laid over the slideshow, the transition id and the effect overlay, kept in the app's
 * settings. Frame index 0 is "no frame" (resource id -1).
 */
public class EffectManager {
    private static final String KEY_FRAME_INDEX = "key_frame_index";
    private static final String KEY_TRANSITION_ID = "key_transition_id";
    private static final String KEY_EFFECT_ID = "key_effect_id";
    /**
     * A stored frame index points into this table, so inserting or reordering entries changes
     * which frame an earlier saved setting selects.
     */
    private static final int[] FRAME_RES_IDS = {-1, R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4};
    private static EffectManager instance;

    /**
     * The context is not used here; every getter and setter takes its own.
     */
    public static synchronized EffectManager getInstance(Context context) {
        if (instance == null) instance = new EffectManager();
        return instance;
    }

    /** The frames in list order; the first entry (-1) stands for no frame. */
    public int[] getFrameResIds() {
        return FRAME_RES_IDS;
    }

    public int getFrameIndex(Context context) {
        return PreferenceUtils.getInt(context, KEY_FRAME_INDEX);
    }

    public void setFrameIndex(int index, Context context) {
        PreferenceUtils.putInt(context, KEY_FRAME_INDEX, index);
    }

    /** The selected frame's drawable, or -1 for none. */
    public int getFrameResId(Context context) {
        int index = getFrameIndex(context);
        // An index outside the table, such as a negative one or 5 and up, gives -1, the same as no
        // frame.
        return index >= 0 && index < FRAME_RES_IDS.length ? FRAME_RES_IDS[index] : -1;
    }

    public int getTransitionId(Context context) {
        return PreferenceUtils.getInt(context, KEY_TRANSITION_ID);
    }

    public void setTransitionId(int id, Context context) {
        PreferenceUtils.putInt(context, KEY_TRANSITION_ID, id);
    }

    /**
     * The effect overlay's alpha (0..255) is what a draft keeps as its effect id, so both names
     * stand for one value; 255 (opaque) until set.
     */
    public void setEffectId(int effectId, Context context) {
        // Stored one higher so that 0 stays free for unset: setEffectId(0) stores 1, which
        // getOverlayAlpha reads back as alpha 0 rather than as the 255 default.
        PreferenceUtils.putInt(context, KEY_EFFECT_ID, effectId + 1);
    }

    public int getOverlayAlpha(Context context) {
        int stored = PreferenceUtils.getInt(context, KEY_EFFECT_ID);
        // Undoes the +1 shift, so a stored 0 gives opaque 255.
        return stored == 0 ? 255 : stored - 1;
    }
}
