// Stand-in for the sticker view library (com.xiaopo.flying.sticker), which no package registry serves.
// A FrameLayout that draws its stickers over its children in list order (the list order is never changed by
// touch), shows a border and control icons around the current sticker, and lets a finger select, drag,
// pinch-zoom and rotate stickers; icon touches go to the icon's event (delete, flip, zoom, custom).
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    /** What happens to stickers. */
    public interface OnStickerOperationListener {
        /** A finger went down on the sticker (it is now the current one). */
        void onStickerTouchedDown(Sticker sticker);

        /** The sticker was removed from index position; byUser is true for the delete icon and removeSticker. */
        void onStickerDeleted(Sticker sticker, int position, boolean byUser);

        /** A drag of the sticker ended. */
        void onStickerDragFinished(Sticker sticker);

        /** The sticker was added. */
        void onStickerAdded(Sticker sticker);

        /** The sticker was tapped without moving. */
        void onStickerClicked(Sticker sticker);

        /** A zoom or rotation (icon or two fingers) ended. */
        void onStickerZoomFinished(Sticker sticker);

        /** The sticker was flipped. */
        void onStickerFlipped(Sticker sticker);

        /** The sticker moved to layer index. */
        void onStickerReordered(Sticker sticker, int index);
    }

    private static final int NONE = 0, DRAG = 1, ICON = 2, PINCH = 3;
    private final List<Sticker> stickers = new ArrayList<>();
    private List<StickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private final float iconRadius, touchSlop;
    private OnStickerOperationListener listener;
    private Sticker current, touched;
    private StickerIcon activeIcon;
    private boolean showHandles, locked, constrained, canMultiSelect = true, moved;
    private int mode = NONE;
    private float downX, downY, pivotX, pivotY, vecX, vecY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        iconRadius = 14 * d;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * d);
        borderPaint.setColor(0xFF29B6F6);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener l) {
        listener = l;
    }

    /** Adds the sticker on top, centred in the view, and makes it the current one. */
    public StickerView addSticker(Sticker s) {
        // The library waits until the view is laid out and then scales a new sticker to fit half
        // the view. This stub never scales it, and before layout (width 0) it adds the sticker at
        // its own origin without centring it.
        if (getWidth() > 0) {
            float[] c = s.centre();
            s.matrix.postTranslate(getWidth() / 2f - c[0], getHeight() / 2f - c[1]);
        }
        stickers.add(s);
        current = s;
        if (listener != null) listener.onStickerAdded(s);
        invalidate();
        return this;
    }

    public void setIcons(List<StickerIcon> list) {
        icons = new ArrayList<>(list);
        invalidate();
    }

    /** Locked: touches are ignored. */
    public StickerView setLocked(boolean lock) {
        locked = lock;
        return this;
    }

    /** Constrained: a dragged sticker's centre stays inside the view. */
    public StickerView setConstrained(boolean constrain) {
        constrained = constrain;
        return this;
    }

    /** Shows or hides the current sticker's border and icons; touches work either way. */
    public void setShowHandles(boolean show) {
        showHandles = show;
        invalidate();
    }

    /** When false, touches reach only the current sticker (no other sticker can be picked). */
    public void setCanMultiSelect(boolean can) {
        canMultiSelect = can;
    }

    /** Removes the current sticker; the listener hears onStickerDeleted(sticker, index, false). */
    public void removeCurrentSticker() {
        removeCurrent(false);
    }

    /** Removes the sticker; the listener hears onStickerDeleted(sticker, index, true). */
    public void removeSticker(Sticker s) {
        remove(s, true);
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public Sticker getSelectedSticker() {
        return current;
    }

    public int getCurrentStickerPosition() {
        return current == null ? -1 : stickers.indexOf(current);
    }

    public int getSelectedStickerPosition() {
        return getCurrentStickerPosition();
    }

    /** Makes the sticker at index the current one (none if out of range). */
    public void setSelectedSticker(int index) {
        current = getSticker(index);
        invalidate();
    }

    public Sticker getSticker(int index) {
        return index >= 0 && index < stickers.size() ? stickers.get(index) : null;
    }

    public List<Sticker> getStickersList() {
        return stickers;
    }

    /** Moves the sticker at index from to index to (later ones are drawn above). */
    public void moveSticker(int from, int to) {
        if (getSticker(from) == null || to < 0 || to >= stickers.size()) return;
        Sticker s = stickers.remove(from);
        stickers.add(to, s);
        if (listener != null) listener.onStickerReordered(s, to);
        invalidate();
    }

    void removeCurrent(boolean byUser) {
        if (current != null) remove(current, byUser);
    }

    private void remove(Sticker s, boolean byUser) {
        int i = stickers.indexOf(s);
        if (i < 0) return;
        stickers.remove(i);
        if (current == s) current = null;
        if (listener != null) listener.onStickerDeleted(s, i, byUser);
        invalidate();
    }

    void flipCurrent() {
        if (current == null) return;
        current.matrix.preScale(-1, 1, current.getWidth() / 2f, current.getHeight() / 2f);
        if (listener != null) listener.onStickerFlipped(current);
        invalidate();
    }

    /** Scales and turns the touched sticker about its centre as the finger moves from the icon to (x, y). */
    void zoomFromIcon(float x, float y) {
        zoomRotate(downX - pivotX, downY - pivotY, x - pivotX, y - pivotY);
    }

    void zoomFinished() {
        if (listener != null && touched != null) listener.onStickerZoomFinished(touched);
    }

    /** Sets the touched sticker to its matrix at touch-down, scaled and turned about the pivot from vector 0 to 1. */
    private void zoomRotate(float x0, float y0, float x1, float y1) {
        float d0 = (float) Math.hypot(x0, y0);
        if (touched == null || d0 < 1) return;
        float scale = (float) Math.hypot(x1, y1) / d0;
        float deg = (float) Math.toDegrees(Math.atan2(y1, x1) - Math.atan2(y0, x0));
        touched.matrix.set(downMatrix);
        touched.matrix.postScale(scale, scale, pivotX, pivotY);
        touched.matrix.postRotate(deg, pivotX, pivotY);
        invalidate();
    }

    private float[] iconPoint(StickerIcon icon) {
        float[] c = current.corners();
        int g = Math.max(0, Math.min(3, icon.gravity));
        return new float[]{c[2 * g], c[2 * g + 1]};
    }

    private StickerIcon iconAt(float x, float y) {
        if (!showHandles || current == null || !stickers.contains(current)) return null;
        for (StickerIcon icon : icons) {
            float[] p = iconPoint(icon);
            if (Math.hypot(x - p[0], y - p[1]) <= iconRadius * 1.5f) return icon;
        }
        return null;
    }

    private Sticker stickerAt(float x, float y) {
        if (!canMultiSelect) return current != null && current.contains(x, y) ? current : null;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (iconAt(ev.getX(), ev.getY()) != null || stickerAt(ev.getX(), ev.getY()) != null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (locked) return false;
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                mode = NONE;
                activeIcon = iconAt(x, y);
                touched = activeIcon != null ? current : stickerAt(x, y);
                if (touched == null) {
                    if (canMultiSelect && current != null) {
                        current = null;
                        invalidate();
                    }
                    return false;
                }
                downMatrix.set(touched.matrix);
                if (activeIcon != null) {
                    mode = ICON;
                    float[] c = touched.centre();
                    pivotX = c[0];
                    pivotY = c[1];
                    if (activeIcon.event != null) activeIcon.event.onActionDown(this, ev);
                } else {
                    mode = DRAG;
                    current = touched;
                    if (listener != null) listener.onStickerTouchedDown(touched);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && ev.getPointerCount() == 2) {
                    mode = PINCH;
                    downMatrix.set(touched.matrix);
                    pivotX = (ev.getX(0) + ev.getX(1)) / 2;
                    pivotY = (ev.getY(0) + ev.getY(1)) / 2;
                    vecX = ev.getX(1) - ev.getX(0);
                    vecY = ev.getY(1) - ev.getY(0);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode != PINCH && !moved && Math.hypot(x - downX, y - downY) < touchSlop) return true;
                moved = true;
                if (mode == ICON && activeIcon.event != null) {
                    activeIcon.event.onActionMove(this, ev);
                } else if (mode == DRAG && stickers.contains(touched)) {
                    touched.matrix.set(downMatrix);
                    touched.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) touched.keepInside(getWidth(), getHeight());
                    invalidate();
                } else if (mode == PINCH && ev.getPointerCount() >= 2) {
                    zoomRotate(vecX, vecY, ev.getX(1) - ev.getX(0), ev.getY(1) - ev.getY(0));
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == PINCH) {
                    mode = NONE;
                    zoomFinished();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON && activeIcon.event != null) {
                    activeIcon.event.onActionUp(this, ev);
                } else if (mode == DRAG && listener != null) {
                    if (moved) listener.onStickerDragFinished(touched);
                    else listener.onStickerClicked(touched);
                }
                mode = NONE;
                activeIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                activeIcon = null;
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) s.draw(canvas);
        if (!showHandles || current == null || !stickers.contains(current)) return;
        float[] c = current.corners();
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        int r = Math.round(iconRadius);
        for (StickerIcon icon : icons) {
            float[] p = iconPoint(icon);
            icon.drawable.setBounds(Math.round(p[0]) - r, Math.round(p[1]) - r, Math.round(p[0]) + r, Math.round(p[1]) + r);
            icon.drawable.draw(canvas);
        }
    }
}
