/*
 * Keeps a start/end window in milliseconds clamped to [0, totalMs] and shows it on a two-thumb
 * RangeSlider with formatted labels. Each user drag is reported to the listener as it happens. The
 * factory writes the fields before the view exists, and setupViews then loads them into the
 * slider. setRange can change the window either before or after that. Apply and Cancel both close
 * the page before reporting.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.slider.RangeSlider;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.Arrays;
import java.util.List;

/**
 * Sets the time window (ms) of a sticker or text within the slideshow's length. Dragging reports
 * each change; Apply and Cancel close it. Embedded as a page of the text editor it has neither
 * button, and the editor's own buttons finish the editing.
 */
public class TimeRangeDialogFragment extends BaseNavigationFragment {
    public interface TimeRangeListener {
        /** editExisting: the window belongs to a sticker that already has one. */
        void onRangeChanged(long startMs, long endMs, boolean editExisting);

        /** Cancelled; removeSticker is true when the sticker was new (it is dropped). */
        void onRangeCancelled(boolean removeSticker);

        void onRangeApplied(long startMs, long endMs, boolean editExisting);
    }

    /**
     * These values live in plain fields, not in the fragment arguments, and clamp keeps startMs ≤
     * endMs ≤ totalMs.
     */
    private long totalMs, startMs, endMs;
    private boolean editExisting, embedded;
    private TimeRangeListener listener;
    private RangeSlider slider;
    private TextView startText, endText;

    public static TimeRangeDialogFragment newInstance(long totalMs, long startMs, long endMs, boolean editExisting, TimeRangeListener listener) {
        return create(totalMs, startMs, endMs, editExisting, false, listener);
    }

    public static TimeRangeDialogFragment create(long totalMs, long startMs, long endMs, boolean editExisting, boolean embedded, TimeRangeListener listener) {
        TimeRangeDialogFragment fragment = new TimeRangeDialogFragment();
        // At least 1 so the slider's valueTo stays above valueFrom 0 even for an empty slideshow,
        // since a RangeSlider rejects an empty range.
        fragment.totalMs = Math.max(1, totalMs);
        fragment.editExisting = editExisting;
        fragment.embedded = embedded;
        fragment.listener = listener;
        fragment.clamp(startMs, endMs);
        return fragment;
    }

    /**
     * Example with totalMs 10000: (-500, 12000) becomes (0, 10000), and (8000, 3000) becomes
     * (8000, 8000), an empty window rather than a reversed one. Must run after totalMs is set.
     */
    private void clamp(long start, long end) {
        startMs = Math.max(0, Math.min(start, totalMs));
        endMs = Math.max(startMs, Math.min(end, totalMs));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_range, container, false);
    }

    @Override
    public void setupViews() {
        slider = findView(R.id.range_slider);
        startText = findView(R.id.tv_range_start);
        endText = findView(R.id.tv_range_end);
        slider.setValueFrom(0);
        // Slider values are floats, which hold whole milliseconds exactly only up to 16,777,216.
        slider.setValueTo(totalMs);
        showRange();
        slider.addOnChangeListener((s, value, fromUser) -> {
            // setValues in showRange also fires this listener with fromUser false; skipping that
            // keeps programmatic updates from echoing back as onRangeChanged.
            if (!fromUser) return;
            List<Float> values = s.getValues();
            // Index 0 is the left thumb and index 1 the right; longValue drops any fraction of a
            // millisecond.
            startMs = values.get(0).longValue();
            endMs = values.get(1).longValue();
            showLabels();
            if (listener != null) listener.onRangeChanged(startMs, endMs, editExisting);
        });
        View buttons = findView(R.id.layout_range_buttons);
        // Embedded pages hide Apply and Cancel, so the host calls onBackRequested itself on
        // cancel.
        buttons.setVisibility(embedded ? View.GONE : View.VISIBLE);
        findView(R.id.btn_range_apply).setOnClickListener(v -> {
            // Closes the page before reporting the final window.
            popBackSafely();
            if (listener != null) listener.onRangeApplied(startMs, endMs, editExisting);
        });
        findView(R.id.btn_range_cancel).setOnClickListener(v -> {
            popBackSafely();
            // Passes removeSticker as !editExisting, so a cancelled new sticker is dropped and an
            // existing one is kept.
            onBackRequested();
        });
    }

    private void showRange() {
        slider.setValues(Arrays.asList((float) startMs, (float) endMs));
        showLabels();
    }

    private void showLabels() {
        startText.setText(MediaUtils.formatDuration(startMs));
        endText.setText(MediaUtils.formatDuration(endMs));
    }

    /** Shows another window (another sticker was selected). */
    public void setRange(long startMs, long endMs) {
        clamp(startMs, endMs);
        // Before setupViews the slider is null; the clamped fields are then shown when setupViews
        // runs.
        if (slider != null) showRange();
    }

    /** Tells the listener that the editing was cancelled; the caller closes the fragment. */
    public void onBackRequested() {
        if (listener != null) listener.onRangeCancelled(!editExisting);
    }
}
