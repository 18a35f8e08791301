/*
 * Defines six transitions as lambdas in a static set that is built once on demand. FADE and SLIDE
 * draw whole frames from both pictures. CIRCLE, WIPE, DIAMOND and BLINDS only draw a black shape
 * into a mask that grows with progress. A level maps to progress t = level / 21, so levels 0..21
 * run from 0 to 1. initMasks must run before the fields are read, since they stay null until then.
 */
package com.landaria.slideshow.mask;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The transitions between two pictures. A transition is drawn in frameCount levels: level 0 shows
 * the current picture, level frameCount - 1 the next one. The renderer repeats the first and the
 * last level 14 more times each, so a pair of pictures gives frameCount + 28 = 50 frames, the 50
 * ticks per picture gap of the editor's seek bar.
 */
public class MaskEffects {
    /**
     * Sets both the step of t and the total frame count per picture pair; changing it shifts the
     * 50-tick spacing the seek bar relies on.
     */
    public static final int frameCount = 22;

    public static Mask FADE, SLIDE, CIRCLE, WIPE, DIAMOND, BLINDS;

    /** Makes the masks once; the themes are built from them. */
    public static synchronized void initMasks() {
        // The guard plus synchronized builds the masks once, even when two threads call at the
        // same time.
        if (FADE != null) return;
        FADE = new Mask((cur, next, t, canvas) -> {
            canvas.drawBitmap(cur, 0, 0, null);
            Paint paint = new Paint();
            // Example: t = 0.5 gives alpha Math.round(127.5) = 128.
            paint.setAlpha(Math.round(255 * t));
            canvas.drawBitmap(next, 0, 0, paint);
        });
        SLIDE = new Mask((cur, next, t, canvas) -> {
            // The current picture moves left by x as the next enters from the right; at t = 0.5 on
            // a 720 px width they meet at x = 360.
            float x = cur.getWidth() * t;
            canvas.drawBitmap(cur, -x, 0, null);
            canvas.drawBitmap(next, cur.getWidth() - x, 0, null);
        });
        CIRCLE = new Mask((w, h, t, canvas, paint) ->
                canvas.drawCircle(w / 2f, h / 2f, t * (float) Math.hypot(w, h) / 2f, paint));
        WIPE = new Mask((w, h, t, canvas, paint) -> canvas.drawRect(0, 0, w * t, h, paint));
        DIAMOND = new Mask((w, h, t, canvas, paint) -> {
            Path path = new Path();
            // The diamond's half-extents are w·t and h·t; at t = 0.5 its tips touch the edges, and
            // at t = 1 it covers the whole frame.
            path.moveTo(w / 2f, h / 2f - h * t);
            path.lineTo(w / 2f + w * t, h / 2f);
            path.lineTo(w / 2f, h / 2f + h * t);
            path.lineTo(w / 2f - w * t, h / 2f);
            path.close();
            canvas.drawPath(path, paint);
        });
        BLINDS = new Mask((w, h, t, canvas, paint) -> {
            // Eight vertical strips each grow from their left edge and join into a full cover at t
            // = 1.
            float bar = w / 8f;
            for (int i = 0; i < 8; i++) {
                canvas.drawRect(i * bar, 0, i * bar + bar * t, h, paint);
            }
        });
    }

    /** 0 at level 0, 1 at the last level. */
    private static float progress(int level) {
        // Level 0 gives 0, level 21 gives 1 and level 11 gives about 0.524; levels out of range
        // clamp.
        return Math.min(1f, Math.max(0f, level / (float) (frameCount - 1)));
    }

    interface FrameDrawer {
        void draw(Bitmap cur, Bitmap next, float t, Canvas canvas);
    }

    interface ShapeDrawer {
        void draw(int width, int height, float t, Canvas canvas, Paint paint);
    }

    /**
     * An enabled mask draws whole frames itself (createFrame). Otherwise it gives a shape
     * (createMaskBitmap), opaque where the next picture shows, and the renderer cuts the current
     * picture with it.
     */
    public static class Mask {
        private final FrameDrawer frameDrawer;
        private final ShapeDrawer shapeDrawer;

        Mask(FrameDrawer frameDrawer) {
            this.frameDrawer = frameDrawer;
            this.shapeDrawer = null;
        }

        Mask(ShapeDrawer shapeDrawer) {
            this.frameDrawer = null;
            this.shapeDrawer = shapeDrawer;
        }

        public boolean isEnabled() {
            return frameDrawer != null;
        }

        /** Prepares a pair for createFrame: both pictures are drawn at 0,0, so their sizes must match. */
        public void apply(Bitmap cur, Bitmap next) {
            // Only checks the sizes and changes nothing; pictures of different sizes are rejected
            // rather than scaled.
            if (cur.getWidth() != next.getWidth() || cur.getHeight() != next.getHeight()) {
                throw new IllegalArgumentException("pictures of different sizes");
            }
        }

        public Bitmap createFrame(Bitmap cur, Bitmap next, int level) {
            // A new bitmap on every call, which the caller then owns.
            Bitmap frame = Bitmap.createBitmap(cur.getWidth(), cur.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            canvas.drawColor(Color.BLACK);
            // Valid only for enabled masks; shape masks have no frame drawer.
            frameDrawer.draw(cur, next, progress(level), canvas);
            return frame;
        }

        public Bitmap createMaskBitmap(int width, int height, int level) {
            // Starts fully transparent: transparent areas keep the current picture and black areas
            // show the next.
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            // From the last level on, the whole mask is black whatever the shape; level 0 and
            // below stay empty.
            if (level >= frameCount - 1) {
                canvas.drawColor(Color.BLACK);
            } else if (level > 0) {
                shapeDrawer.draw(width, height, progress(level), canvas, paint);
            }
            return mask;
        }
    }
}
