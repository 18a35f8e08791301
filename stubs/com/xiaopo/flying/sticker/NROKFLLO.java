// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A sticker: something drawn through its own matrix, with an alpha and a second (background) alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public abstract class NROKFLLO {
    final Matrix matrix = new Matrix();
    int alpha = 255, bgAlpha = 0;
    /** Alphas to show the sticker with again after it was hidden (set by the text sticker). */
    int savedAlpha = 255, savedBgAlpha = 0;

    public abstract int ZFAedv();

    public abstract int ltYqbu();

    /** Draws the sticker through the given matrix. */
    public abstract void KohkdU(Canvas canvas, Matrix m);

    public void ubxEUf(Canvas canvas) {
        KohkdU(canvas, matrix);
    }

    /** The live matrix (sticker coordinates to view coordinates). */
    public Matrix yESuVw() {
        return matrix;
    }

    public int ZISLoB() {
        return alpha;
    }

    public void FHlPhc(int a) {
        alpha = Math.max(0, Math.min(255, a));
    }

    public int ealvzx() {
        return bgAlpha;
    }

    public void aMucpy(int a) {
        bgAlpha = Math.max(0, Math.min(255, a));
    }

    public int UNHeOj() {
        return savedAlpha;
    }

    public int WdBoWE() {
        return savedBgAlpha;
    }

    /** Rotates by deg degrees about the centre. */
    public void ObOSuX(float deg) {
        float[] c = centre();
        matrix.postRotate(deg, c[0], c[1]);
    }

    public void TjHafc(View v) {
        nudge(v, 0, -1);
    }

    public void blJLBN(View v) {
        nudge(v, 0, 1);
    }

    public void bAmwNx(View v) {
        nudge(v, -1, 0);
    }

    public void zRcAJi(View v) {
        nudge(v, 1, 0);
    }

    public void aZcdNC() {
        zoom(1.1f);
    }

    public void PjVIAI() {
        zoom(1 / 1.1f);
    }

    void zoom(float f) {
        float[] c = centre();
        matrix.postScale(f, f, c[0], c[1]);
    }

    /** Moves by 2% of the view's width a step; the centre stays inside the view. */
    void nudge(View v, int dx, int dy) {
        float step = Math.max(1, v.getWidth() / 50f);
        matrix.postTranslate(dx * step, dy * step);
        if (v.getWidth() > 0 && v.getHeight() > 0) keepInside(v.getWidth(), v.getHeight());
    }

    void keepInside(int w, int h) {
        float[] c = centre();
        matrix.postTranslate(Math.max(0, Math.min(w, c[0])) - c[0], Math.max(0, Math.min(h, c[1])) - c[1]);
    }

    float[] centre() {
        float[] c = {ZFAedv() / 2f, ltYqbu() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    /** The four corners in view coordinates: left-top, right-top, left-bottom, right-bottom. */
    float[] corners() {
        float w = ZFAedv(), h = ltYqbu();
        float[] p = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inv = new Matrix();
        if (!matrix.invert(inv)) return false;
        float[] p = {x, y};
        inv.mapPoints(p);
        return new RectF(0, 0, ZFAedv(), ltYqbu()).contains(p[0], p[1]);
    }
}
