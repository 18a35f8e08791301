/*
 * The crop rectangle lives in picture pixels. onDraw recomputes toView, the fit-and-centre matrix,
 * and maps the rectangle into view space. onTouchEvent divides finger movement by the same scale
 * to get back to picture pixels, and it uses toView as onDraw last set it. setBitmap resets the
 * rectangle to the whole picture and has to come before setRatio takes effect or getCroppedBitmap
 * is called.
 */
package core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture fitted in the view with a crop rectangle (in picture pixels) over it. Dragging inside
 * the rectangle moves it; dragging near its bottom-right corner resizes it, keeping the ratio if one is
 * set. A ratio of 0 means a free rectangle.
 */
public class CropView extends View {
    private final Paint dim = new Paint(), frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix toView = new Matrix();
    private final RectF crop = new RectF();
    private Bitmap bitmap;
    /**
     * lastX and lastY hold the previous touch point in view pixels; resizing is decided once per
     * gesture, on ACTION_DOWN.
     */
    private float ratio, lastX, lastY;
    private boolean resizing;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim.setColor(0x99000000);
        frame.setColor(0xFFFFFFFF);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** width/height; 0 (or NaN) frees the rectangle. A fixed ratio takes the largest centred rectangle. */
    public void setRatio(float ratio) {
        this.ratio = ratio > 0 ? ratio : 0;
        if (bitmap == null || this.ratio == 0) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // For a 1200x800 picture and ratio 1, 1.5 exceeds 1, so w becomes 800 and the rectangle
        // runs from 200,0 to 1000,800.
        if (w / h > this.ratio) w = h * this.ratio;
        else h = w / this.ratio;
        crop.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    /** The rectangle's pixels as a new bitmap. */
    public Bitmap getCroppedBitmap() {
        // Rounds to whole pixels and clamps so the region stays inside the bitmap, with at least
        // one pixel each way.
        int left = Math.max(0, Math.round(crop.left)), top = Math.max(0, Math.round(crop.top));
        int w = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
        int h = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, w), Math.max(1, h));
    }

    private float scale() {
        // For a 1200x800 picture in a 600x600 view the fit scale is min(0.5, 0.75) = 0.5, so the
        // picture is drawn at 600x400 and placed 100 down.
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        toView.setScale(s, s);
        toView.postTranslate((getWidth() - s * bitmap.getWidth()) / 2, (getHeight() - s * bitmap.getHeight()) / 2);
        canvas.drawBitmap(bitmap, toView, null);
        RectF r = new RectF(), all = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        toView.mapRect(r, crop);
        toView.mapRect(all);
        // Four strips darken everything outside the rectangle without covering it, and then the
        // frame outlines it.
        canvas.drawRect(all.left, all.top, all.right, r.top, dim);
        canvas.drawRect(all.left, r.bottom, all.right, all.bottom, dim);
        canvas.drawRect(all.left, r.top, r.left, r.bottom, dim);
        canvas.drawRect(r.right, r.top, all.right, r.bottom, dim);
        canvas.drawRect(r, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        float s = scale();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            RectF r = new RectF();
            toView.mapRect(r, crop);
            // A touch within 32 dp of the rectangle's bottom-right corner starts a resize;
            // anywhere else it starts a move.
            resizing = Math.hypot(e.getX() - r.right, e.getY() - r.bottom) < 32 * getResources().getDisplayMetrics().density;
        } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Dividing view pixels by the scale gives picture pixels: 10 px at scale 0.5 moves the
            // rectangle by 20.
            float dx = (e.getX() - lastX) / s, dy = (e.getY() - lastY) / s;
            if (resizing) {
                // The width stays between 16 and what fits to the right of the left edge; with a
                // ratio, the height follows the width.
                float w = Math.max(16, Math.min(bitmap.getWidth() - crop.left, crop.width() + dx));
                float h = ratio > 0 ? w / ratio : Math.max(16, Math.min(bitmap.getHeight() - crop.top, crop.height() + dy));
                // If the height would pass the bottom edge it is cut to fit, and with a ratio the
                // width is recomputed from it so the ratio holds.
                if (crop.top + h > bitmap.getHeight()) {
                    h = bitmap.getHeight() - crop.top;
                    w = ratio > 0 ? h * ratio : w;
                }
                crop.right = crop.left + w;
                crop.bottom = crop.top + h;
            } else {
                // Each offset is clamped so the rectangle stops at the picture's edge instead of
                // leaving it.
                crop.offset(Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, dx)),
                        Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, dy)));
            }
            invalidate();
        }
        // Updated on every event, including ACTION_DOWN, so the first move is measured from the
        // touch-down point.
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
