/*
 * Keeps each thumb as a fraction 0..1 of the range and converts it to the caller's number type
 * only when a value is read. Drawing maps fractions to x between the thumb radius and the width
 * minus the radius, so the thumbs never leave the view. A touch picks the nearer thumb on down and
 * drags it while keeping min ≤ max. Both values are reported on every down and move.
 * setRangeValues must run before values are read or set, since the conversions need both ends.
 */
package com.landaria.slideshow.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range [min, max] within [absoluteMin, absoluteMax]. The
 * listener hears each change the user drags.
 */
public class RangeSeekBar<T extends Number> extends View {
    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T absoluteMin, absoluteMax;
    /**
     * Invariant: 0 ≤ normalizedMin ≤ normalizedMax ≤ 1, kept by the setters and by the drag code.
     */
    private double normalizedMin = 0, normalizedMax = 1;
    /**
     * Chosen on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMax;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the other thumb, so a min above the current max puts both thumbs at the max;
        // when raising both, set the max first.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to the min thumb, so a max below the current min puts both thumbs at the min;
        // when lowering both, set the min first.
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    private double span() {
        // Zero before setRangeValues; an empty or reversed range gives zero or less, which
        // toNormalized treats as the start.
        return absoluteMax == null ? 0 : absoluteMax.doubleValue() - absoluteMin.doubleValue();
    }

    private double toNormalized(T value) {
        double span = span();
        // Example: with range 0..200, a value of 50 gives 0.25; values outside the range clamp to
        // 0 or 1.
        return span <= 0 ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - absoluteMin.doubleValue()) / span));
    }

    /** The value of the same number type as the range's ends. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        if (absoluteMin == null) return null;
        // Example: for an Integer range 10..20 and fraction 0.25, v is 12.5, which Math.round
        // turns into 13.
        double v = absoluteMin.doubleValue() + normalized * span();
        Number n;
        if (absoluteMin instanceof Integer) n = (int) Math.round(v);
        else if (absoluteMin instanceof Long) n = Math.round(v);
        else if (absoluteMin instanceof Float) n = (float) v;
        else n = v;
        return (T) n;
    }

    private float thumbRadius() {
        // A third of the height, so the circles fill two thirds of the view's height.
        return getHeight() / 3f;
    }

    private float toX(double normalized) {
        float r = thumbRadius();
        // Example: width 300 and height 60 give r = 20, so fraction 0.5 maps to 20 + 0.5·260 =
        // 150.
        return (float) (r + normalized * (getWidth() - 2 * r));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = thumbRadius();
        paint.setColor(Color.GRAY);
        // A 4 px grey track spans the thumbs' travel, and the selected part is drawn over it 6 px
        // tall.
        canvas.drawRect(r, cy - 2, getWidth() - r, cy + 2, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawRect(toX(normalizedMin), cy - 3, toX(normalizedMax), cy + 3, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toX(normalizedMin), cy, r, paint);
        canvas.drawCircle(toX(normalizedMax), cy, r, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getWidth() <= 0) return false;
        float r = thumbRadius();
        // The inverse of toX, clamped so a finger past either end pins the thumb to 0 or 1.
        double n = Math.max(0, Math.min(1, (event.getX() - r) / (getWidth() - 2 * r)));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the min thumb.
                draggingMin = Math.abs(n - normalizedMin) <= Math.abs(n - normalizedMax);
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) normalizedMin = Math.min(n, normalizedMax);
                else normalizedMax = Math.max(n, normalizedMin);
                invalidate();
                // The listener hears the converted values on every down and move, even when
                // nothing changed.
                if (listener != null) listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                return true;
            default:
                // Up, cancel and other actions are consumed without changing anything.
                return true;
        }
    }
}
