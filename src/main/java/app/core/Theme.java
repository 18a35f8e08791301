/*
 * Pairs a theme name with a fixed list of masks; toString returns the name, which lists show and
 * which is handed on as the theme's identity.
 */
package app.core;

import com.landaria.slideshow.mask.MaskEffects;

import java.util.Arrays;
import java.util.List;

/**
 * A transition theme: its masks are used in turn for the picture pairs. The name tells the theme
 * apart (the renderer compares names).
 */
public class Theme {
    public final String name;
    private final List<MaskEffects.Mask> masks;

    public Theme(String name, MaskEffects.Mask... masks) {
        this.name = name;
        // Arrays.asList gives a fixed-size list over the varargs array, so adding or removing
        // masks throws UnsupportedOperationException; passing no masks gives an empty list.
        this.masks = Arrays.asList(masks);
    }

    public List<MaskEffects.Mask> getMasks() {
        return masks;
    }

    @Override
    public String toString() {
        return name;
    }
}
