// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A picture sticker: a Drawable drawn at its intrinsic size, remembering the asset path it came from.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;
    private final String path;

    public DrawableSticker(Drawable drawable, String path) {
        this.drawable = drawable.mutate();
        this.path = path;
    }

    /** The asset path the drawable was loaded from. */
    public String getPath() {
        return path;
    }

    @Override
    public int getWidth() {
        // Width and height fall back to 200 pixels for a drawable with no intrinsic size; the
        // library's DrawableSticker returns the drawable's intrinsic size unchanged, even when it
        // is zero or negative.
        return drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 200;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 200;
    }

    @Override
    public void draw(Canvas canvas, Matrix m) {
        if (alpha == 0) return;
        canvas.save();
        canvas.concat(m);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restore();
    }
}
