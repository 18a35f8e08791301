/*
 * A mutable holder of public fields with no logic. Code that saves and restores a sticker reads
 * and writes these fields directly, so a field added here must be copied both ways.
 */
package com.landaria.slideshow.libeditimage.model;

import android.graphics.Typeface;
import android.text.Layout;

import com.xiaopo.flying.sticker.TextStickerStyle;

/**
 * A text sticker's look and time window as they were when its editing began, put back when the
 * editing is cancelled. alpha is the text's, opacity the background's (0..255).
 */
public class TextStyle {
    public String text;
    public int textColor, strokeColor, shadowColor, alpha, opacity, spacing, textSize;
    public Layout.Alignment alignment;
    public String fontPath;
    public Typeface typeface;
    public TextStickerStyle background;
    public long startTime, endTime;
}
