/*
 * A horizontal video-trimming strip: it draws a row of frame thumbnails, shades everything outside
 * a selected start–end range, frames that range with two draggable handles, and shows a playhead
 * and time labels above the track. setVideoPath opens a MediaMetadataRetriever and reads the
 * duration. The first onDraw that finds no thumbnails and no running task calls loadThumbnail(0),
 * which fetches frames one at a time on background tasks, each finished task appending its bitmap
 * and starting the next. onTouchEvent turns finger positions into fractions of the duration and
 * reports milliseconds to an OnProgressChangeListener. release frees the retriever under a lock
 * shared with the frame fetches.
 */
package com.landaria.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Video Timeline View
 */
public class VideoTimelineView extends View {
    /**
     * Set on ACTION_DOWN over a handle and cleared on ACTION_UP or ACTION_CANCEL; while one of the
     * two is set, ACTION_MOVE moves that handle instead of the playhead.
     */
    private boolean draggingLeft = false;
    private boolean draggingRight = false;
    /**
     * Selection bounds as fractions 0..1 of videoDuration, so 0.25 on a 10000 ms video means 2500
     * ms; every pixel position is derived from these on each draw or touch.
     */
    private float leftProgress = 0.0f;
    private float rightProgress = 1.0f;
    private static final int sidePadding = 0x10;
    /**
     * Vertical extent of the thumbnail track in pixels, fixed in initialize; the time labels sit
     * above trackTop.
     */
    private int trackTop;
    private int trackBottom;
    private int textY;
    /**
     * Distance from the touched point to the handle's edge, kept so a drag moves the handle by the
     * finger's motion instead of snapping its edge to the finger.
     */
    private float dragOffset = 0.0f;
    /**
     * Thumbnail size and the gap in milliseconds between sampled frames, all set when
     * loadThumbnail starts at index 0.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private long frameIntervalMs = 0L;
    /**
     * Playhead as a fraction of videoDuration; onDraw recomputes it from mCurrentDuration on every
     * frame, so the duration is what the playhead follows.
     */
    private float mCurrentProgress;
    private long mCurrentDuration = 1000L;
    private boolean mShowProgress = true;
    /**
     * Length of the loaded video in milliseconds, as read from METADATA_KEY_DURATION; keeps its
     * previous value if reading the new file fails.
     */
    private long videoDuration = 10000L;
    private MediaMetadataRetriever retriever = null;
    /**
     * Static and shared by every instance of this view: frame fetches and releases of the
     * retriever serialize on it, so no retriever is released under a running fetch.
     */
    private static final Object retrieverLock = new Object();
    /**
     * The thumbnail task currently in flight; null means no load has been started, which onDraw
     * uses as the signal to begin loading.
     */
    private AsyncTask<Integer, Integer, Bitmap> thumbTask = null;
    /**
     * Number of thumbnails that fit across the track; the chain of tasks stops after index
     * thumbCount - 1.
     */
    private int thumbCount = 0;
    private OnProgressChangeListener progressListener = null;
    private Paint accentPaint;
    private Paint whitePaint;
    private Paint accentTextPaint;
    private Context context;
    private Paint maskPaint;
    private Paint handlePaint;
    private Paint textPaint;
    private Paint highlightPaint;
    /**
     * Either this or mShowProgress being true makes onDraw paint the playhead line.
     */
    private boolean mAlwaysShowProgress = false;
    private boolean showSpeed = false;
    private static final int handleWidth = 4;
    /**
     * Indexes speedValues from the end: the drawn value is speedValues[8 - speedIndex], so the
     * default 8 shows "2.0x" and 4 shows "1.0x".
     */
    private int speedIndex = 8;
    private float[] speedValues = {2, 1.75f, 1.5f, 1.25f, 1, 0.825f, 0.75f, 0.625f, 0.5f};
    /**
     * Reused by onDraw for measuring the two edge labels, so no Rect is allocated on each frame.
     */
    private Rect leftTextBounds;
    private Rect rightTextBounds;

    /**
     * Each of the three constructors hands over to initialize, so paints and track geometry are
     * ready before the first measure or draw.
     */
    public VideoTimelineView(Context context) {
        super(context);
        initialize(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Thumbnails in track order; entry i is drawn at the i-th slot, and a null entry (a failed
     * fetch) leaves its slot empty while later entries keep their place.
     */
    private ArrayList<Bitmap> thumbnails = new ArrayList();

    /**
     * Builds every paint and fixes the vertical layout: textY is one text size plus 10dp, the
     * track starts there and is one _40sdp tall. onMeasure and onDraw both rely on these values.
     */
    private void initialize(Context context) {
        this.context = context;
        this.leftTextBounds = new Rect();
        this.rightTextBounds = new Rect();
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setColor(getResources().getColor(R.color.color_none_select));
        this.handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.handlePaint.setColor(Color.WHITE);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setColor(getResources().getColor(R.color.high_light));
        this.accentPaint = new Paint();
        this.accentPaint.setStyle(Paint.Style.FILL);
        this.accentPaint.setColor(getResources().getColor(R.color.colorAccent));

        // Add white paint
        whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);

        this.accentTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.accentTextPaint.setColor(context.getResources().getColor(R.color.colorAccent));
        this.accentTextPaint.setAntiAlias(true);
        this.accentTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.accentTextPaint.setTextAlign(Paint.Align.CENTER);
        this.accentTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen._10ssp));

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        int textSize = getResources().getDimensionPixelSize(R.dimen._10ssp);
        this.textPaint.setTextSize(textSize);
        textY = textSize + DensityUtils.dpToPx(getContext(), 10);
        trackTop = textY;
        trackBottom = trackTop + getResources().getDimensionPixelOffset(R.dimen._40sdp);
    }

    /**
     * Fetches thumbnail index on a background thread; with no retriever it does nothing, so onDraw
     * will try again on its next pass.
     */
    private void loadThumbnail(final int index) {
        if (this.retriever == null) {
            return;
        }
        // Layout is computed only for the first thumbnail. Example: a 1080px view at density 3
        // leaves 984px of track; with a 120px thumbHeight that gives 8 thumbnails, each ceil(984 /
        // 8) = 123px wide, and a 10000 ms video samples every 1250 ms.
        if (index == 0) {
            this.thumbHeight = getResources().getDimensionPixelOffset(R.dimen._40sdp);
            thumbCount = (getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 32)) / thumbHeight;
            this.thumbWidth = (int) Math.ceil((float) (getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 32)) / (float) thumbCount);
            this.frameIntervalMs = this.videoDuration / thumbCount;
        }
        // Each task loads one frame; on success onPostExecute appends it and starts the next
        // index, so thumbnails arrive strictly in order and only one task runs at a time.
        this.thumbTask = new AsyncTask<Integer, Integer, Bitmap>() {
            private int index = 0;

            @Override
            protected Bitmap doInBackground(Integer[] params) {
                this.index = params[0];
                // Checked before and after the fetch so a task cancelled by clearThumbnails or
                // release returns early and its result is dropped.
                if (isCancelled()) {
                    return null;
                }
                Bitmap frame = null;
                try {
                    // getFrameAtTime takes microseconds, hence frameIntervalMs * index * 1000; the
                    // shared lock keeps release or setVideoPath from freeing the retriever
                    // mid-fetch.
                    synchronized (retrieverLock) {
                        frame = VideoTimelineView.this.retriever.getFrameAtTime(VideoTimelineView.this.frameIntervalMs
                                * this.index * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                    }
                    if (isCancelled()) {
                        return null;
                    }
                    if (frame != null) {
                        Bitmap bitmap = Bitmap.createBitmap(VideoTimelineView.this.thumbWidth, VideoTimelineView.this.thumbHeight, frame.getConfig());
                        Canvas canvas = new Canvas(bitmap);
                        float scaleX = ((float) VideoTimelineView.this.thumbWidth) / ((float) frame.getWidth());
                        float scaleY = ((float) VideoTimelineView.this.thumbHeight) / ((float) frame.getHeight());
                        // Takes the larger scale so the frame covers the whole thumbnail, cropping
                        // the overflow. Example: 1920x1080 into 123x120 gives scales 0.064 and
                        // 0.111, so 0.111 is used, the frame becomes 213x120 and is drawn at left
                        // -45, trimming both sides.
                        float scale = scaleX > scaleY ? scaleX : scaleY;
                        int w = (int) (((float) frame.getWidth()) * scale);
                        int h = (int) (((float) frame.getHeight()) * scale);
                        int left = (VideoTimelineView.this.thumbWidth - w) / 2;
                        int top = (VideoTimelineView.this.thumbHeight - h) / 2;
                        canvas.drawBitmap(frame, new Rect(0, 0, frame.getWidth(), frame.getHeight()), new Rect(left, top, left + w, top + h), null);
                        // The full-size frame is recycled once copied; only the thumbnail-sized
                        // bitmap is kept.
                        frame.recycle();
                        return bitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when no frame was returned or an exception was caught; the result is
                // then null or the unscaled frame.
                return frame;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (!isCancelled()) {
                    // A null result is appended too, so the slot count stays aligned with the
                    // index, and the chain still continues.
                    VideoTimelineView.this.thumbnails.add(bitmap);
                    VideoTimelineView.this.invalidate();
                    if (this.index < VideoTimelineView.this.thumbCount - 1) {
                        VideoTimelineView.this.loadThumbnail(this.index + 1);
                    }
                }
            }
        };
        // Runs on the thread pool executor; only params[0], the index, is read by the task.
        this.thumbTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{index, null, null});

    }

    /**
     * Updates the playhead time without a redraw; it shows up on the next invalidate from any
     * other source.
     */
    public void setCurrentDurationNoInvalidate(long duration) {
        mCurrentDuration = duration;
    }

    /**
     * Recycles and drops every thumbnail and cancels the running task, then invalidates; the
     * resulting draw sees an empty list and a null task and reloads from index 0.
     */
    public void clearThumbnails() {
        Iterator it = this.thumbnails.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = (Bitmap) it.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        this.thumbnails.clear();
        if (this.thumbTask != null) {
            this.thumbTask.cancel(true);
            this.thumbTask = null;
        }
        invalidate();
    }

    /**
     * Takes fractions 0..1, not milliseconds; the listener is not called.
     */
    public void setSelectedRange(float start, float end) {
        this.leftProgress = start;
        this.rightProgress = end;
        invalidate();
    }

    /**
     * Restores the full range without redrawing or notifying; resetSelectionAndNotify does both.
     */
    public void resetSelection() {
        this.leftProgress = 0.0f;
        this.rightProgress = 1.0f;
    }

    /**
     * Reports both bounds, left first: 0 ms for the start and videoDuration for the end.
     */
    public void resetSelectionAndNotify() {
        this.leftProgress = 0.0f;
        this.rightProgress = 1.0f;
        if (this.progressListener != null) {
            this.progressListener.onRangeChanged(true, (long) (this.videoDuration * 0.0f));
        }
        if (this.progressListener != null) {
            this.progressListener.onRangeChanged(false, (long) (this.videoDuration * this.rightProgress));
        }
        invalidate();
    }

    /**
     * Derived from the stored progress fraction, e.g. 0.5 of 10000 ms gives 5000 ms.
     */
    public long getCurrentDuration() {
        return (long) (this.mCurrentProgress * this.videoDuration);
    }

    public float getCurrentProgress() {
        return this.mCurrentProgress;
    }

    public float getLeftProgress() {
        return this.leftProgress;
    }

    public long getLeftSelectedDuration() {
        return (long) (this.leftProgress * this.videoDuration);
    }

    public float getRightProgress() {
        return this.rightProgress;
    }

    public long getRightSelectedDuration() {
        return (long) (this.rightProgress * this.videoDuration);
    }

    public long getVideoDuration() {
        return this.videoDuration;
    }

    /**
     * Frees the retriever under the lock so no background fetch is using it, then recycles
     * thumbnails and cancels the task; without a later setVideoPath no new thumbnails load.
     */
    public void release() {
        synchronized (retrieverLock) {
            try {
                if (this.retriever != null) {
                    this.retriever.release();
                    this.retriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Iterator it = this.thumbnails.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = (Bitmap) it.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        this.thumbnails.clear();
        if (this.thumbTask != null) {
            this.thumbTask.cancel(true);
            this.thumbTask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every pixel x below is the fraction times the usable width plus the 16dp left inset.
        // Example: 1080px view at density 3 gives w = 984, and leftProgress 0.25 puts leftX at 246
        // + 48 = 294.
        this.mCurrentProgress = ((float) this.mCurrentDuration) * 1f / ((float) this.videoDuration);
        float w = (float) (getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 32));
        int leftX = ((int) (this.leftProgress * w)) + DensityUtils.dpToPx(getContext(), 16);
        int rightX = ((int) (this.rightProgress * w)) + DensityUtils.dpToPx(getContext(), 16);
        int currentX = ((int) (this.mCurrentProgress * w)) + DensityUtils.dpToPx(getContext(), 16);
        // Starts loading only when nothing is loaded and no task exists; while the chain is
        // running, partial thumbnails are drawn.
        if (this.thumbnails.isEmpty() && this.thumbTask == null) {
            loadThumbnail(0);
        } else {
            int a = 0;
            for (Bitmap bitmap : this.thumbnails) {
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, (float) ((this.thumbWidth * a) + DensityUtils.dpToPx(getContext(), 16)), (float) this.trackTop, null);
                }
                a++;
            }
        }
        // Speed mode fills the selected range with a highlight and writes the speed label in it;
        // otherwise the areas outside the range are dimmed with maskPaint.
        if (showSpeed) {
            // Draw selected speed range
            int highlightLeft = leftX;
            int highlightRight = rightX;
            canvas.drawRect(highlightLeft, this.trackTop, highlightRight, this.trackBottom, highlightPaint);

            // Draw speed here
            Typeface typeface = Typeface.DEFAULT_BOLD;

            TextPaint selectPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            selectPaint.setColor(Color.WHITE);
            selectPaint.setTypeface(typeface);
            selectPaint.setTextSize(DensityUtils.dpToPx(getContext(), 14));

            // Measure text in rect
            Rect bounds = new Rect();
            String speedText = speedValues[speedValues.length - 1 - speedIndex] + "x";
            // Ellipsized to the range width so a narrow selection truncates the label; the bounds
            // of the full text are used for vertical centering.
            CharSequence text = TextUtils.ellipsize(speedText, selectPaint,
                    (highlightRight - highlightLeft), TextUtils.TruncateAt.END);
            selectPaint.getTextBounds(speedText, 0, speedText.length(), bounds);

            int trackHeight = trackBottom - trackTop;

            // Draw text inside rect
            canvas.drawText(text.toString(),
                    ((highlightLeft + highlightRight - DensityUtils.dpToPx(getContext(), 2 * 8)) / 2f),
                    (textY) + (bounds.height() >> 1) + (trackHeight >> 1), selectPaint);

        } else {
            canvas.drawRect((float) DensityUtils.dpToPx(getContext(), 16), (float) this.trackTop, (float) leftX, (float) this.trackBottom, this.maskPaint);
            canvas.drawRect((float) rightX, (float) this.trackTop, (float) (getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 14)), (float) this.trackBottom, this.maskPaint);
        }
        // A 2dp-wide vertical line centered on currentX, spanning the track.
        if (this.mAlwaysShowProgress || this.mShowProgress) {
            canvas.drawRect((float) (currentX - DensityUtils.dpToPx(getContext(), 1)), (float) this.trackTop, (float) ((DensityUtils.dpToPx(getContext(), 1) + currentX)), (float) this.trackBottom, this.handlePaint);
        }

        // Draw main box
        canvas.drawRect((float) (leftX - DensityUtils.dpToPx(getContext(), 16)), (float) this.trackTop, (float) leftX, (float) this.trackBottom, this.accentPaint);
        // The 16dp accent blocks sit outside the range: left of leftX and right of rightX,
        // matching the handle hit areas in onTouchEvent.
        canvas.drawRect((float) rightX, (float) this.trackTop, (float) (DensityUtils.dpToPx(getContext(), 16) + rightX), (float) this.trackBottom, this.accentPaint);

        // Draw left bar
        canvas.drawRect(leftX - (DensityUtils.dpToPx(getContext(), 16) - DensityUtils.dpToPx(getContext(), handleWidth)) / 2f - DensityUtils.dpToPx(getContext(), handleWidth),
                (float) this.trackTop + (this.trackBottom - this.trackTop) / 4f,
                leftX - (DensityUtils.dpToPx(getContext(), 16) - DensityUtils.dpToPx(getContext(), handleWidth)) / 2f - DensityUtils.dpToPx(getContext(), handleWidth) + DensityUtils.dpToPx(getContext(), handleWidth),
                (float) this.trackTop + (this.trackBottom - this.trackTop) / 4f + (this.trackBottom - this.trackTop) / 2f,
                this.handlePaint);

        // Draw right bar
        canvas.drawRect(rightX + (DensityUtils.dpToPx(getContext(), 16) / 2f - DensityUtils.dpToPx(getContext(), handleWidth) / 2f),
                this.trackTop + (this.trackBottom - this.trackTop) / 4f,
                DensityUtils.dpToPx(getContext(), 16) / 2f - DensityUtils.dpToPx(getContext(), handleWidth) / 2f + rightX + DensityUtils.dpToPx(getContext(), handleWidth),
                this.trackTop + (this.trackBottom - this.trackTop) / 4f + (this.trackBottom - this.trackTop) / 2f, this.handlePaint);

        // Thin 2dp accent strips along the top and bottom join the two handle blocks into a frame
        // around the range.
        canvas.drawRect((float) leftX, (float) this.trackTop, (float) rightX, (float) (DensityUtils.dpToPx(getContext(), 2) + this.trackTop), this.accentPaint);
        canvas.drawRect((float) leftX, (float) (this.trackBottom - DensityUtils.dpToPx(getContext(), 2)), (float) rightX, (float) this.trackBottom, this.accentPaint);

        // Three labels: the start time with its left edge at x = 0, the end time with its right
        // edge at the view edge, and the range length centered. Example: 10000 ms with range
        // 0.25..0.75 formats 2500, 7500 and 5000 ms.
        String leftText = MediaUtils.formatDuration((long) (this.videoDuration * this.leftProgress));
        textPaint.getTextBounds(leftText, 0, leftText.length(), leftTextBounds);
        int leftWidth = leftTextBounds.width();

        String rightText = MediaUtils.formatDuration((long) (this.videoDuration * this.rightProgress));
        textPaint.getTextBounds(rightText, 0, rightText.length(), rightTextBounds);
        int rightWidth = rightTextBounds.width();

        float textHeight = this.textPaint.getTextSize();
        // Baseline is half a text size above textY, placing the labels in the band above trackTop.
        canvas.drawText(leftText, leftWidth / 2f, (float) this.textY - (textHeight / 2f), this.textPaint);
        canvas.drawText(rightText, (getMeasuredWidth() - (rightWidth / 2f)), (float) this.textY - (textHeight / 2f), this.textPaint);
        canvas.drawText(MediaUtils.formatDuration((long) (this.videoDuration * (this.rightProgress - this.leftProgress))), (getWidth() / 2f), (float) this.textY - (textHeight / 2f), this.textPaint);
    }

    /**
     * Keeps the width from the parent's spec and asks for the track plus one text size of height,
     * capped at the spec size unless the mode is UNSPECIFIED.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = this.trackBottom + getResources().getDimensionPixelSize(R.dimen._10ssp);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    /**
     * DOWN picks a mode (left handle, right handle, or playhead), MOVE applies it, UP and CANCEL
     * end it. Positions are recomputed from the progress fractions on each event, using the same
     * geometry as onDraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev == null) {
            return false;
        }
        float x = ev.getX();
        float y = ev.getY();
        float w = (float) (getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 32));
        int leftX = ((int) (this.leftProgress * w)) + DensityUtils.dpToPx(getContext(), 16);
        int rightX = ((int) (this.rightProgress * w)) + DensityUtils.dpToPx(getContext(), 16);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int base = DensityUtils.dpToPx(getContext(), 16);
            // The left hit zone runs from 16dp left of leftX to 4dp right of it and is tested
            // first, so where it overlaps the right zone the left handle wins.
            if (((float) (leftX - base)) <= x && x <= ((float) leftX) + (base / 4f) && y >= 0.0f && y <= ((float) getMeasuredHeight())) {

                mShowProgress = false;
                this.draggingLeft = true;
                this.dragOffset = (int) (x - ((float) leftX));
                // Stops parents such as scroll containers from taking over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            } else if (((float) rightX) - (base / 4f) <= x && x <= ((float) (rightX + base)) && y >= 0.0f && y <= ((float) getMeasuredHeight())) {
                mShowProgress = false;
                this.draggingRight = true;
                this.dragOffset = (int) (x - ((float) rightX));
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            } else {
                // A touch away from both handles enables playhead seeking for the following MOVE
                // events; the DOWN itself does not move the playhead.
                mShowProgress = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            }

        } else if (ev.getAction() != MotionEvent.ACTION_UP && ev.getAction() != MotionEvent.ACTION_CANCEL) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (this.draggingLeft) {
                    // Here the local rightX holds the candidate left handle position: clamped to
                    // at least the 16dp inset and taken only while it does not pass the right
                    // handle, otherwise left at the right handle's position.
                    int newX = (int) (x - this.dragOffset);
                    if (newX < DensityUtils.dpToPx(getContext(), 16)) {
                        rightX = DensityUtils.dpToPx(getContext(), 16);
                    } else if (newX <= rightX) {
                        rightX = newX;
                    }
                    float p = ((float) (rightX - DensityUtils.dpToPx(getContext(), 16))) / w;
                    float rightDuration = (long) (this.rightProgress * this.videoDuration);
                    // Keep at least one second between the handles
                    if (rightDuration - this.videoDuration * p < 1000.0f) {
                        // Example: 10000 ms video, right at 5000 ms, finger at 0.45 (4500 ms); the
                        // 500 ms gap is under 1000, so left becomes (5000 - 1100) / 10000 = 0.39.
                        this.leftProgress = (rightDuration - 1100.0f) * 1f / ((float) this.videoDuration);
                        long leftPosition = (long) (this.leftProgress * ((float) this.videoDuration));
                        if (this.progressListener != null) {
                            this.progressListener.onRangeChanged(true, leftPosition);
                        }
                        invalidate();
                    } else {
                        this.leftProgress = p;
                        long leftPosition = (long) (((float) this.videoDuration) * this.leftProgress);
                        if (this.progressListener != null) {
                            this.progressListener.onRangeChanged(true, leftPosition);
                        }
                        invalidate();
                    }
                    return true;
                } else if (this.draggingRight) {
                    // Here the local leftX holds the candidate right handle position: taken only
                    // when not left of the left handle, and clamped to the track's right end.
                    int newX = (int) (x - this.dragOffset);
                    if (newX >= leftX) {
                        if (newX > DensityUtils.dpToPx(getContext(), 16) + ((int) w)) {
                            leftX = ((int) w) + DensityUtils.dpToPx(getContext(), 16);
                        } else {
                            leftX = newX;
                        }
                    }
                    float p = ((float) (leftX - DensityUtils.dpToPx(getContext(), 16))) / w;
                    long leftDuration = (long) (this.leftProgress * this.videoDuration);
                    // Keep at least one second between the handles
                    if (this.videoDuration * p - leftDuration < 1000.0f) {
                        // Example: left at 3000 ms and finger at 3500 ms; the gap is under 1000,
                        // so right becomes (3000 + 1100) / 10000 = 0.41.
                        this.rightProgress = (leftDuration + 1100L) * 1f / ((float) this.videoDuration);
                        long rightPosition = (long) (this.rightProgress * ((float) this.videoDuration));
                        if (this.progressListener != null) {
                            this.progressListener.onRangeChanged(false, rightPosition);
                        }
                        invalidate();
                    } else {
                        this.rightProgress = p;
                        long rightPosition = (long) (((float) this.videoDuration) * this.rightProgress);
                        if (this.progressListener != null) {
                            this.progressListener.onRangeChanged(false, rightPosition);
                        }
                        invalidate();
                    }
                    return true;
                } else if (!mShowProgress) {
                    return false;
                } else {
                    // In speed mode the playhead follows the finger anywhere on the track, clamped
                    // to 0..1, and each move is reported.
                    if (showSpeed) {
                        this.mCurrentProgress = (x - DensityUtils.dpToPx(getContext(), 16)) / w;
                        if (this.mCurrentProgress >= 1) {
                            this.mCurrentProgress = 1;
                        } else if (this.mCurrentProgress <= 0) {
                            this.mCurrentProgress = 0;
                        }
                        this.mCurrentDuration = (long) (((float) this.videoDuration) * this.mCurrentProgress);
                        if (this.progressListener != null) {
                            this.progressListener.onProgressChanged(getCurrentDuration());
                        }
                        invalidate();

                    } else if (x <= ((float) leftX) || x >= ((float) rightX)) {
                        this.mCurrentProgress = this.leftProgress;
                        this.mCurrentDuration = (long) (this.mCurrentProgress * ((float) this.videoDuration));
                        invalidate();
                    } else {
                        this.mCurrentProgress = (x - DensityUtils.dpToPx(getContext(), 16)) / w;
                        if (this.mCurrentProgress >= 1) {
                            this.mCurrentProgress = 1;
                        } else if (this.mCurrentProgress <= 0) {
                            this.mCurrentProgress = 0;
                        }
                        this.mCurrentDuration = (long) (this.mCurrentProgress * ((float) this.videoDuration));
                        if (this.progressListener != null) {
                            this.progressListener.onProgressChanged(getCurrentDuration());
                        }
                        invalidate();
                    }
                    return true;
                }
            }
        } else if (this.draggingLeft) {
            // UP or CANCEL only clears the drag flag; the last MOVE already reported the position.
            this.draggingLeft = false;
            return true;
        } else if (this.draggingRight) {
            this.draggingRight = false;
            return true;
        } else if (mShowProgress) {
            return true;
        }
        // Any other action, such as a second pointer, and an UP with no active mode, is not
        // consumed.
        return false;
    }

    public void setAlwaysShowProgress(boolean b) {
        this.mAlwaysShowProgress = b;

    }

    public void setCurrentDuration(long duration) {
        this.mCurrentDuration = duration;
        invalidate();
    }

    public void setCurrentProgress(float progress) {
        this.mCurrentProgress = progress;
        invalidate();
    }

    /**
     * setCurrentSpeed redraws; setIndexSpeed below stores the same index without redrawing.
     */
    public void setCurrentSpeed(int speed) {
        this.speedIndex = speed;
        invalidate();
    }

    public void setIndexSpeed(int speed) {
        this.speedIndex = speed;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.progressListener = listener;
    }

    public void setShowProgress(boolean show) {
        this.mShowProgress = show;
        invalidate();
    }

    /**
     * No redraw here; the mode takes effect on the next draw.
     */
    public void setShowSpeed(boolean show) {
        this.showSpeed = show;
    }

    /**
     * Swaps in a new retriever under the lock so a running fetch never sees one being released,
     * then reads the duration outside the lock. Existing thumbnails and tasks are left alone;
     * clearThumbnails starts a reload.
     */
    public void setVideoPath(String file) {
        synchronized (retrieverLock) {
            if (this.retriever != null) {
                try {
                    this.retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                this.retriever = null;
            }
            this.retriever = new MediaMetadataRetriever();
        }
        try {
            this.retriever.setDataSource(file);
            // The duration metadata is in milliseconds; a missing value or parse failure is caught
            // and keeps the previous videoDuration.
            this.videoDuration = Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The selection returns to the full range without a redraw or listener call.
        resetSelection();
    }

    /**
     * Receives playhead seeks and handle moves, both as positions in milliseconds; isLeft tells
     * which handle moved.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(long duration);

        void onRangeChanged(boolean isLeft, long duration);
    }
}
