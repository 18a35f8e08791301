/*
 * Adds nothing to Theme; ThemeManager keeps its themes as this type.
 */
package app.core;

import com.landaria.slideshow.mask.MaskEffects;

/**
 * A theme as the editor's theme list shows it.
 */
public class ThemeItem extends Theme {
    public ThemeItem(String name, MaskEffects.Mask... masks) {
        super(name, masks);
    }
}
