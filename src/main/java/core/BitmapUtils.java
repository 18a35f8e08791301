/*
 * Decodes an asset picture in one call; try-with-resources closes the stream whether or not
 * decoding succeeds, and any error, such as a missing asset, yields null.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class BitmapUtils {
    /** Decodes a picture from the assets; null when it can't be read. */
    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
