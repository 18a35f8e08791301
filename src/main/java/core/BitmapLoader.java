/*
 * Decodes in two passes: a bounds-only read picks the sample size, then the real decode runs, then
 * the bitmap is rotated only when EXIF asks for it. The application context is kept rather than
 * the one passed in.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Decodes a picture file no larger than needed (power-of-two sample size) and turns it upright by
 * its EXIF orientation. Runs off the main thread.
 */
public class BitmapLoader {
    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null when the file can't be decoded. */
    public Bitmap load(String path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Zero or negative bounds mean the decoder could not read the file, so nothing is
            // decoded.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sample = 1;
            // The sample doubles until both sides fit: a 4000x3000 file asked into 1080x1920 goes
            // 1, 2, 4 and decodes at about 1000x750.
            while (options.outWidth / sample > reqWidth || options.outHeight / sample > reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) return null;
            int degrees = 0;
            // Only the three pure rotations are handled; flipped or transposed orientations leave
            // degrees at 0 and return the bitmap as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
            if (degrees == 0) return bitmap;
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Makes a filtered, rotated copy; for 90 and 270 degrees the width and height swap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
