// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A text sticker: the text is laid out with a StaticLayout no wider than the given width and drawn with
// its colour, outline, shadow, letter spacing, typeface, texture and a background colour or picture.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private static final int DEFAULT_SIZE = 24;
    private final DisplayMetrics dm;
    private final int maxWidth;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text, fontPath;
    private int textSize = DEFAULT_SIZE, spacing, textColor = Color.WHITE, strokeColor, shadowColor;
    private int bgColor = Color.BLACK;
    private Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
    private Bitmap background, texture;
    private StaticLayout layout;
    private int width, height, pad;

    /** maxWidth: the widest the text may be laid out, in pixels. */
    public TextSticker(Context context, int maxWidth, String text) {
        dm = context.getResources().getDisplayMetrics();
        this.maxWidth = maxWidth > 0 ? maxWidth : Math.max(dm.widthPixels, 100);
        this.text = text == null ? "" : text;
        relayout();
    }

    /** Lays the text out again and resizes the sticker to it; the centre stays where it was. */
    @SuppressWarnings("deprecation")
    public void relayout() {
        float[] c = centre();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, dm));
        paint.setLetterSpacing(spacing / 100f);
        pad = (int) (paint.getTextSize() / 4);
        int w = (int) Math.ceil(Layout.getDesiredWidth(text, paint)) + 1;
        w = Math.max(1, Math.min(maxWidth - 2 * pad, w));
        boolean first = layout == null;
        layout = new StaticLayout(text, paint, w, align, 1f, 0f, true);
        width = w + 2 * pad;
        height = layout.getHeight() + 2 * pad;
        if (!first) {
            float[] n = centre();
            matrix.postTranslate(c[0] - n[0], c[1] - n[1]);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas, Matrix m) {
        canvas.save();
        canvas.concat(m);
        if (bgAlpha > 0) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            p.setColor(bgColor);
            p.setAlpha(bgAlpha);
            RectF r = new RectF(0, 0, width, height);
            if (background != null) canvas.drawBitmap(background, null, r, p);
            else canvas.drawRect(r, p);
        }
        if (alpha > 0) {
            canvas.translate(pad, pad);
            paint.setShader(null);
            paint.clearShadowLayer();
            if (strokeColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(getStrokeWidth());
                paint.setColor(strokeColor);
                paint.setAlpha(Color.alpha(strokeColor) * alpha / 255);
                layout.draw(canvas);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setAlpha(Color.alpha(textColor) * alpha / 255);
            if (texture != null) paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            if (shadowColor != 0) paint.setShadowLayer(paint.getTextSize() / 8, 2, 2, shadowColor);
            layout.draw(canvas);
        }
        canvas.restore();
    }

    public void setText(String t) {
        text = t == null ? "" : t;
        relayout();
    }

    public String getText() {
        return text;
    }

    /** Text size in sp; 0 or less means the default size. */
    public void setTextSize(int size) {
        textSize = size > 0 ? size : DEFAULT_SIZE;
        relayout();
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** Outline colour; 0 draws no outline. */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /** Outline width in pixels (a tenth of the text size while an outline is drawn). */
    public int getStrokeWidth() {
        return strokeColor == 0 ? 0 : Math.max(1, Math.round(paint.getTextSize() / 10));
    }

    /** Shadow colour; 0 draws no shadow. */
    public void setShadowColor(int color) {
        shadowColor = color;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    /** Letter spacing in hundredths of an em. */
    public void setLetterSpacing(int s) {
        spacing = s;
        relayout();
    }

    public int getLetterSpacing() {
        return spacing;
    }

    public void setAlignment(Layout.Alignment a) {
        align = a;
        relayout();
    }

    public Layout.Alignment getAlignment() {
        return align;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        fontPath = null;
        relayout();
    }

    public void setTypeface(Typeface typeface, String path) {
        setTypeface(typeface);
        fontPath = path;
    }

    /** The font file path, or null for a font given without one. */
    public String getFontPath() {
        return fontPath;
    }

    public TextPaint getTextPaint() {
        return paint;
    }

    /** The alpha to show the text with again after it was hidden. */
    public void setSavedAlpha(int a) {
        savedAlpha = a;
    }

    /** The background alpha to show again after it was hidden. */
    public void setSavedBackgroundAlpha(int a) {
        savedBgAlpha = a;
    }

    /** Background picture, drawn stretched behind the text (shown fully when no background was on). */
    public void setBackgroundImage(Bitmap bitmap, String path) {
        background = bitmap;
        if (bgAlpha == 0) bgAlpha = savedBgAlpha = 255;
    }

    /** Texture the letters are filled with (tiled). */
    public void setTexture(Bitmap bitmap, String path) {
        texture = bitmap;
    }

    /** Applies a style: text, outline and background colours and, if given, the typeface. Null changes nothing. */
    public void applyStyle(TextStickerStyle style) {
        if (style == null) return;
        textColor = style.textColor;
        strokeColor = style.strokeColor;
        bgColor = style.backgroundColor;
        bgAlpha = savedBgAlpha = Color.alpha(style.backgroundColor);
        background = null;
        texture = null;
        if (style.typeface != null) setTypeface(style.typeface);
    }
}
