// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A text style handed to TextSticker.applyStyle: colours (ARGB; the background's alpha is its opacity) and a typeface.
package com.xiaopo.flying.sticker;

import android.graphics.Typeface;

public class TextStickerStyle {
    public int textColor = 0xFFFFFFFF, strokeColor, backgroundColor;
    /** Null keeps the sticker's typeface. */
    public Typeface typeface;
}
