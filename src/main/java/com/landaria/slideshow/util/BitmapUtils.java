/*
 * Loads pictures scaled down and then letterboxed to an exact frame size, or stretches them to
 * one.
 */
package com.landaria.slideshow.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Pictures brought to the frame size of the slideshow.
 */
public class BitmapUtils {

    /**
     * A mutable ARGB picture of exactly width x height: the file, decoded at a reduced sample size,
     * fitted in the middle on black. Null when the file can't be decoded.
     */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved picture still covers the target on both sides:
        // 4000x3000 for 1280x720 stops at 2, giving 2000x1500, since 4000/4 is below 1280.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) return null;
        Bitmap result = fitCenter(source, width, height);
        // The source is no longer needed once it is drawn into the new bitmap, so its pixels are
        // freed at once.
        source.recycle();
        return result;
    }

    /** The picture stretched to width x height. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Bitmap fitCenter(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        // The smaller ratio makes the whole picture fit: 2000x1500 into 1280x720 scales by 0.48 to
        // 960x720, leaving black bands of 160 at left and right.
        float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        float w = source.getWidth() * scale;
        float h = source.getHeight() * scale;
        RectF dst = new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f);
        canvas.drawBitmap(source, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
