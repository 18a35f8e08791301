/*
 * Builds the seven themes once in a singleton and stores the chosen one as a list index in the
 * preferences. Reads map a stored index outside the list to 0, so the Mixed theme is the fallback.
 */
package app.core;

import android.content.Context;

import com.landaria.slideshow.mask.MaskEffects;
import com.landaria.slideshow.util.PreferenceUtils;

import java.util.ArrayList;

/**
 * The transition themes and the one the project uses (kept in the preferences by index). The
 * current theme's name is what the editor hands to the renderer.
 */
public class ThemeManager {
    private static final String KEY_THEME_INDEX = "key_theme_index";
    private static ThemeManager instance;
    private final ArrayList<ThemeItem> themes = new ArrayList<>();

    private ThemeManager() {
        // Runs before the mask constants are read into the themes below.
        MaskEffects.initMasks();
        // Mixed cycles through six masks in this order; each of the others uses one.
        themes.add(new ThemeItem("Mixed", MaskEffects.FADE, MaskEffects.CIRCLE, MaskEffects.SLIDE,
                MaskEffects.DIAMOND, MaskEffects.WIPE, MaskEffects.BLINDS));
        themes.add(new ThemeItem("Fade", MaskEffects.FADE));
        themes.add(new ThemeItem("Slide", MaskEffects.SLIDE));
        themes.add(new ThemeItem("Circle", MaskEffects.CIRCLE));
        themes.add(new ThemeItem("Wipe", MaskEffects.WIPE));
        themes.add(new ThemeItem("Diamond", MaskEffects.DIAMOND));
        themes.add(new ThemeItem("Blinds", MaskEffects.BLINDS));
    }

    public static synchronized ThemeManager getInstance(Context context) {
        if (instance == null) instance = new ThemeManager();
        return instance;
    }

    /** The same list every call. */
    public ArrayList<ThemeItem> getThemes() {
        return themes;
    }

    public ThemeItem getThemeItem(int index) {
        // Clamps the index into range: 9 gives index 6 (Blinds), and -3 gives index 0 (Mixed).
        return themes.get(Math.max(0, Math.min(index, themes.size() - 1)));
    }

    public int getThemeIndex(Context context) {
        int index = PreferenceUtils.getInt(context, KEY_THEME_INDEX);
        // A stored 7 or -1 both read back as 0.
        return index >= 0 && index < themes.size() ? index : 0;
    }

    public int getCurrentThemeIndex(Context context) {
        return getThemeIndex(context);
    }

    public void setThemeIndex(int index, Context context) {
        // Stores the index unchecked; the range is enforced only when it is read back.
        PreferenceUtils.putInt(context, KEY_THEME_INDEX, index);
    }

    public void saveTheme(int index, Context context) {
        setThemeIndex(index, context);
    }

    public void applyTheme(ThemeItem theme, Context context) {
        // A theme not in the list gives indexOf -1, which is stored and later read back as 0.
        setThemeIndex(themes.indexOf(theme), context);
    }

    public ThemeItem getCurrentTheme(Context context) {
        return themes.get(getThemeIndex(context));
    }

    public String getCurrentThemeName(Context context) {
        return getCurrentTheme(context).toString();
    }
}
