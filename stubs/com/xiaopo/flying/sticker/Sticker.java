// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A sticker: something drawn through its own matrix, with an alpha and a second (background) alpha.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    int alpha = 255, bgAlpha = 0;
    /** Alphas to show the sticker with again after it was hidden (set by the text sticker). */
    int savedAlpha = 255, savedBgAlpha = 0;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Draws the sticker through the given matrix. */
    public abstract void draw(Canvas canvas, Matrix m);

    public void draw(Canvas canvas) {
        draw(canvas, matrix);
    }

    /** The live matrix (sticker coordinates to view coordinates). */
    public Matrix getMatrix() {
        return matrix;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int a) {
        alpha = Math.max(0, Math.min(255, a));
    }

    public int getBackgroundAlpha() {
        return bgAlpha;
    }

    public void setBackgroundAlpha(int a) {
        bgAlpha = Math.max(0, Math.min(255, a));
    }

    public int getSavedAlpha() {
        return savedAlpha;
    }

    public int getSavedBackgroundAlpha() {
        return savedBgAlpha;
    }

    /** Rotates by deg degrees about the centre. */
    public void rotate(float deg) {
        float[] c = centre();
        matrix.postRotate(deg, c[0], c[1]);
    }

    public void moveUp(View v) {
        nudge(v, 0, -1);
    }

    public void moveDown(View v) {
        nudge(v, 0, 1);
    }

    public void moveLeft(View v) {
        nudge(v, -1, 0);
    }

    public void moveRight(View v) {
        nudge(v, 1, 0);
    }

    public void zoomIn() {
        zoom(1.1f);
    }

    public void zoomOut() {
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
        float[] c = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(c);
        return c;
    }

    /** The four corners in view coordinates: left-top, right-top, left-bottom, right-bottom. */
    float[] corners() {
        float w = getWidth(), h = getHeight();
        float[] p = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(p);
        return p;
    }

    boolean contains(float x, float y) {
        Matrix inv = new Matrix();
        if (!matrix.invert(inv)) return false;
        float[] p = {x, y};
        inv.mapPoints(p);
        return new RectF(0, 0, getWidth(), getHeight()).contains(p[0], p[1]);
    }
}
