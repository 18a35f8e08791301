/*
 * Draws a horizontal video timeline: a row of thumbnails, one per three seconds of the video's
 * range, with speed segments laid over it as labeled rounded boxes, and lets the user select a
 * segment and drag its start or end handle. Time maps to pixels through timeToX, which adds half
 * the screen width to seconds times pixelsPerSecond, and drawing, hit tests and drag handling all
 * use that mapping. setVideoData or setVideoPath open a MediaMetadataRetriever and size the view,
 * and the first onDraw then starts a chain of background tasks that fetch and center-crop one
 * frame at a time. setWidthScreen is needed before layout, since the measured width and every x
 * position depend on it. Adding, selecting and deselecting segments notify the
 * OnSpeedChangeListener, except when a touch moves the selection straight to another segment.
 */
package com.landaria.slideshow.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.landaria.slideshow.model.SpeedItem;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoProgressView extends View {
    private static final String TAG = VideoProgressView.class.getName();
    /**
     * Kept so onAttachedToWindow can reopen the same video after a detach released the retriever.
     */
    private VideoData videoData;
    private MediaMetadataRetriever retriever = null;
    /** Frame fetches and releases of the retriever serialize on it. */
    private final Object retrieverLock = new Object();
    /**
     * Spacing between thumbnails in milliseconds; pixelsPerSecond is a third of frameWidth, so one
     * thumbnail spans exactly this much time.
     */
    private static final int FRAME_INTERVAL_MS = 3000;
    /**
     * Current task of the thumbnail chain; null means no chain has started, which onDraw uses as
     * its cue to start one.
     */
    private AsyncTask<Integer, Integer, Bitmap> frameTask = null;
    /**
     * Thumbnails in frame order, since the chain appends frame i only after frame i-1 has been
     * added.
     */
    private List<Bitmap> thumbnails = new ArrayList<>();
    private int pixelsPerSecond;
    private Paint strokePaint = null;
    private Paint fillPaint = null;
    private static final int HANDLE_WIDTH = 40;
    private static final float CORNER_RADIUS = 8f;
    /**
     * Length in milliseconds of the range shown, which sets frameCount and contentWidth.
     */
    private long videoDuration = 0L;
    /**
     * Number of thumbnails, counting a final partial one.
     */
    private int frameCount = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private int screenWidth = 0;
    private float strokeWidth = 2f;
    private int strokeColor = Color.WHITE;
    private int hoverIndex = -1;
    private int pressedIndex = -1;
    private float cornerRadius = 10f;
    private int textBackgroundColor = 0;
    private int stickerBackgroundColor = 0;
    private int minSpeedWidth = 8;
    private int textPadding = 8;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Set by a down touch that hits neither a handle nor a segment while one is selected; the
     * following up touch then deselects.
     */
    private boolean pendingDeselect = false;
    private boolean draggingStart = false;
    private VideoProgressView.OnSpeedChangeListener listener;
    private boolean draggingEnd = false;
    /**
     * Smallest length a drag may leave a segment, in seconds; at pixelsPerSecond 56 this is 56
     * pixels.
     */
    private int minDurationSeconds = 1;
    /**
     * True when the duration is not a multiple of FRAME_INTERVAL_MS, so the last thumbnail is
     * drawn cropped.
     */
    private boolean hasPartialFrame = false;
    /**
     * Index into speeds of the selected segment, or -1; getSpeedAt turns -1 into null.
     */
    private int selectedIndex = -1;
    private List<SpeedItem> speeds = new ArrayList<>();
    private double zoomLevel = 0;
    private boolean autoScroll = false;
    private double scrollOffset = 0;
    private double lastTouchX = 0;

    public VideoProgressView(Context context) {
        super(context);
        init();
    }

    /**
     * True when x is at or left of the end pixel of the segment before the selected one; false
     * when there is none, so a start drag stops at its neighbour.
     */
    private boolean isTouchingPrevious(float x) {
       if (speeds.size() == 0 || selectedIndex <= 0 || selectedIndex-1 > speeds.size() -1){
           return false;
       }
       return  ((x - timeToX(speeds.get(selectedIndex-1).getEndTime())) <= 0);
    }
    /**
     * Outlines the segment and draws two filled handles HANDLE_WIDTH wide just outside its left
     * and right edges, the same zones isOnStartHandle and isOnEndHandle test.
     */
    private void drawSpeedItem(Canvas canvas, SpeedItem speedItem) {
        canvas.drawRoundRect(timeToX(speedItem.getStartTime()), 0, timeToX(speedItem.getEndTime()), getHeight(), cornerRadius, cornerRadius, strokePaint);
        canvas.drawRoundRect(timeToX(speedItem.getStartTime()) - HANDLE_WIDTH, 0, timeToX(speedItem.getStartTime()), getHeight(), cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(timeToX(speedItem.getEndTime()), 0, timeToX(speedItem.getEndTime()) + HANDLE_WIDTH, getHeight(), cornerRadius, cornerRadius, fillPaint);
    }
    /**
     * True when x is at or right of the start pixel of the segment after the selected one; false
     * when the selected segment is last.
     */
    private boolean isTouchingNext(float x) {
        if (speeds.size() == 0 || selectedIndex +1  > speeds.size() -1){
            return false;
        }
        return  ((x - timeToX(speeds.get(selectedIndex+1).getStartTime())) >= 0);
    }
    /**
     * Returns null for any index outside the list, including -1, so callers can pass selectedIndex
     * unchecked.
     */
    private SpeedItem getSpeedAt(int i) {
        if (i > speeds.size() -1  || speeds.size() == 0 || i<0){
            return null;
        }
        return speeds.get(i);
    }

    /**
     * Returns the first segment whose pixel range contains x, bounds included, so a touch exactly
     * on a shared edge picks the earlier segment; -1 when none does.
     */
    private int indexAt(float x) {
        if (speeds != null && speeds.size() > 0) for (int i = 0; i < speeds.size(); i++) {
            SpeedItem speedItem = speeds.get(i);
            if ((x - getLeftOffset()) >= (speedItem.getStartTime() / 1000f) * pixelsPerSecond
                    && (x - getLeftOffset()) <= (speedItem.getEndTime() / 1000f) * pixelsPerSecond) {
                return i;
            }
        }
        return -1;
    }

    // Loads thumbnails one after another, each task starting the next when done.
    private void loadFrameAsync(int i) {
        // Without a retriever, after a release or a failed load, no chain starts and frameTask
        // stays null.
        if (retriever == null) return;
        frameTask = new AsyncTask<Integer, Integer, Bitmap>() {
             // Index of the frame this task fetches, stored by doInBackground so onPostExecute
             // knows which frame follows.
             int i = 0;

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A task cancelled by releaseRetriever neither adds its bitmap nor starts the next
                // one.
                if (isCancelled()) return;
                // A failed fetch ends the chain: the frame is not added and no later frames load.
                if (bitmap != null) {
                    thumbnails.add(bitmap);
                    VideoProgressView.this.invalidate();
                    if (i < frameCount - 1) {
                        loadFrameAsync(i + 1);
                    }
                }
            }

            @Override
            protected Bitmap doInBackground(Integer... integers) {
                int i = integers[0];
                this.i = i;
                Bitmap bitmap = null;

                try {
                    // The lock keeps releaseRetriever from freeing the retriever while a frame is
                    // being read.
                    synchronized (retrieverLock) {
                        if (this.i == frameCount) {
                            bitmap = retriever.getFrameAtTime(videoData.endTime * 1000000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);

                        } else {
                            // getFrameAtTime takes microseconds: with startTime 1000 ms and i = 2
                            // the request is 1,000,000 + 2 × 3,000,000 = 7,000,000 µs, seven
                            // seconds in.
                            bitmap = retriever.getFrameAtTime(videoData.startTime * 1000L + i * FRAME_INTERVAL_MS * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                        }
                    }
                    // A task cancelled while the frame was being read stops here and skips the
                    // scaling work.
                    if (isCancelled()) {
                        return null;
                    }
                    if (bitmap != null) {
                        Bitmap resizedBitmap = Bitmap.createBitmap(frameWidth, frameHeight, bitmap.getConfig());
                        Canvas canvas = new Canvas(resizedBitmap);
                        final float scaleX = (float) frameWidth / bitmap.getWidth();
                        final float scaleY = (float) frameHeight / bitmap.getHeight();
                        // Taking the larger factor makes the frame cover the whole thumbnail and
                        // trims the overflow evenly: a 1080×1920 frame into 168×94 scales by
                        // 0.1556 to 168×298, with top = (94 − 298) / 2 = −102.
                        final float scale = scaleX > scaleY ? scaleX : scaleY;
                        final int scaledWidth = (int) (bitmap.getWidth() * scale);
                        final int scaledHeight = (int) (bitmap.getHeight() * scale);
                        final int left = (frameWidth - scaledWidth) / 2;
                        final int top = (frameHeight - scaledHeight) / 2;
                        final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        final Rect dstRect = new Rect(left, top, left + scaledWidth, top + scaledHeight);
                        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                        // The full-size frame is freed once copied, so only the thumbnail stays in
                        // memory.
                        bitmap.recycle();
                        bitmap = resizedBitmap;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i);
    }

    /**
     * Same hit test as indexAt, returning the segment itself or null.
     */
    private SpeedItem speedAt(float x) {
        if (speeds != null && speeds.size() > 0) for (int i = 0; i < speeds.size(); i++) {
            SpeedItem speedItem = speeds.get(i);
            if ((x - getLeftOffset()) >= (speedItem.getStartTime() / 1000f) * pixelsPerSecond
                    && (x - getLeftOffset()) <= (speedItem.getEndTime() / 1000f) * pixelsPerSecond) {
                return speedItem;
            }
        }
        return null;
    }

    /**
     * Accepts x from the left offset up to contentWidth plus the offset past it, measured from
     * that offset.
     */
    private boolean isInsideTimeline(float x) {
        return ((x - getLeftOffset()) >= 0 && (x - getLeftOffset()) <= contentWidth  + getLeftOffset());
    }

    /**
     * Fills the segment span with the text background color and centers "speed x" in it,
     * ellipsized to the span less textPadding on each side.
     */
    private void drawSpeedLabel(Canvas canvas, SpeedItem speedItem) {
        String speedStr = speedItem.speed + "x";
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(textBackgroundColor);
        canvas.drawRoundRect(timeToX(speedItem.getStartTime()), 0, timeToX(speedItem.getEndTime()), getHeight(), cornerRadius, cornerRadius, backgroundPaint);
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(30f);
        Rect rect = new Rect();
        CharSequence s  =TextUtils.ellipsize(speedStr, textPaint, timeToX(speedItem.getEndTime()) - timeToX(speedItem.getStartTime()) - textPadding * 2, TextUtils.TruncateAt.END);
        textPaint.getTextBounds(speedStr, 0, speedStr.length(), rect);
        // Baseline for vertical centering: with height 94 and a text height of 22 it is (94 + 22)
        // / 2 = 58.
        float centerY = (getHeight() + rect.height()) >> 1;
        canvas.drawText(s.toString(), (timeToX(speedItem.getStartTime()) + timeToX(speedItem.getEndTime())) / 2f, centerY, textPaint);
    }

    /**
     * Sizes come from the _56sdp dimension: with frameWidth 168, pixelsPerSecond is 56 and
     * frameHeight 168 / (16/9) = 94, both truncated to int.
     */
    private void init() {
        frameWidth = (int) getResources().getDimension(R.dimen._56sdp);
        pixelsPerSecond = frameWidth / 3;
        frameHeight = (int) (frameWidth / (16f / 9f));
        stickerBackgroundColor = getResources().getColor(R.color.color_background_sticker);
        textBackgroundColor = getResources().getColor(R.color.color_background_text_sticker);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
    }
    /**
     * End time in milliseconds of the segment before the selected one, or -1 when there is none.
     */
    private float getEndTimePreviousSpeed() {
        if (speeds.size() == 0 || selectedIndex <=  0 || selectedIndex -1 > speeds.size() -1){
            return -1;
        }
        return  (speeds.get(selectedIndex-1).getEndTime());
    }
    /**
     * Start time in milliseconds of the segment after the selected one, or -1 when there is none.
     */
    private long getStartTimeNextSpeed() {
        if (speeds.size() == 0 || selectedIndex +1  > speeds.size() -1){
            return -1;
        }
        return (speeds.get(selectedIndex+1).getStartTime());
    }

    private void sortSpeeds(List<SpeedItem> speeds) {
        // Orders segments by end time, earliest first, using the difference of the two end times
        // cast to int.
        Collections.sort(speeds, (o1, o2) -> (int) (o1.getEndTime() - o2.getEndTime()));
    }

    /**
     * Content starts half a screen in, so time zero sits in the middle of the first screen width.
     */
    private int getLeftOffset() {
        return (screenWidth / 2);
    }

    /**
     * Writes the selected segment's start or end time; it does nothing with no selection and does
     * no clamping itself, which the move handling does before calling it.
     */
    private void adjustSelectedTime(boolean isStart, long value) {
        SpeedItem speed = getSpeedSelected();
        if (speed != null) {
            if (isStart) {
                speed.setStartTime(value);
            } else {
                speed.setEndTime(value);
            }
        }
    }

    /**
     * The start handle lies left of the segment: with start 2000 ms and pixelsPerSecond 56 the
     * start is at 112, and a touch at content x 80 gives 32, inside 0..HANDLE_WIDTH.
     */
    private boolean isOnStartHandle(float x, SpeedItem speedItem) {
        float tolerance = HANDLE_WIDTH;
        float relativeX = (speedItem.getStartTime() / 1000f) * pixelsPerSecond - (x - getLeftOffset());
        return relativeX >= 0 && relativeX <= tolerance;
    }

    /**
     * The end handle lies right of the segment, so the touch must be 0 to HANDLE_WIDTH pixels past
     * the end pixel.
     */
    private boolean isOnEndHandle(float x, SpeedItem speedItem) {
        float tolerance = HANDLE_WIDTH;
        float relativeX = (x - getLeftOffset()) - (speedItem.getEndTime() / 1000f) * pixelsPerSecond;
        return relativeX <= tolerance && relativeX >= 0;
    }

    /**
     * Sets the segment under x selected and notifies the listener; a touch outside all segments
     * changes nothing.
     */
    private void selectSpeedAt(float x) {
        int index = indexAt(x);
        SpeedItem speed= getSpeedAt(index);
        if (speed != null) {
            speed.setSelected(true);
            selectedIndex = index;
            if (listener != null) {
                listener.onSpeedsChanged(true);
            }
        }
    }

    public VideoProgressView setListener(VideoProgressView.OnSpeedChangeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The end is first clamped to videoDuration, and the scan assumes the list is in time order. A
     * first segment is added and selected. Otherwise it goes right after the first segment it
     * starts after, when that is the last one or the next starts at least 1000 ms later. Example:
     * with [0,4000] and [10000,15000], a new [6000,12000] fits after index 0, and since 10000 −
     * 12000 is under 5000 its end becomes 9999. Returns false when no gap fits.
     */
    public boolean addSpeed(@NonNull final SpeedItem speedItem) {
        if (speedItem.getEndTime() >= videoDuration) {
            speedItem.setEndTime(videoDuration);
        }
        if (speeds.size() == 0) {
            speeds.add(speedItem);
            selectedIndex = 0;
            if (listener != null) {
                listener.onSpeedsChanged(true);
            }
            invalidate();
            return true;
        }
        for (int index = 0; index < speeds.size(); index++) {
            SpeedItem nextSpeed = null;
            if (speeds.size() >= 2 && index != speeds.size() - 1) {
                nextSpeed = speeds.get(index + 1);
            }
            boolean addBetween = false;
            if (nextSpeed != null && speedItem.getStartTime() > speeds.get(index).getEndTime() && nextSpeed.getStartTime() - speedItem.getStartTime() >= 1000) {
                addBetween = true;
            }
            if ((speedItem.getStartTime() > speeds.get(index).getEndTime() && nextSpeed == null)||addBetween) {
                if (addBetween) {
                    if (nextSpeed.getStartTime() - speedItem.getEndTime() <5000){
                        speedItem.setEndTime(speedItem.getStartTime() + (nextSpeed.getStartTime() - speedItem.getStartTime()) - 1);
                    }
                }
                speeds.add(index + 1, speedItem);
                // The selected segment moves one place right when the new one lands at or before
                // it.
                if (selectedIndex >= index + 1) {
                    selectedIndex++;
                }
                if (listener != null) {
                    listener.onSpeedsChanged(true);
                }
                invalidate();
                return true;

            }
        }
        return false;
    }

    /**
     * Clears the selected flag, drag state and pending deselect and notifies the listener with
     * false; returns false and changes nothing when no segment is selected.
     */
    public boolean deselectSpeed() {
        SpeedItem speedSelected = this.getSpeedSelected();
        if (speedSelected != null) {
            speedSelected.setSelected(false);
            draggingStart = false;
            draggingEnd = false;
            pendingDeselect = false;
            selectedIndex = -1;
            if (listener != null) {
                listener.onSpeedsChanged(false);
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Keeps the top-left width × height part; Bitmap.createBitmap throws for a zero width or one
     * beyond the bitmap, which is caught and gives null.
     */
    public Bitmap cropBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        try {
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
            return croppedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the view's own list, so changes made through it show on the next draw.
     */
    public List<SpeedItem> getListSpeed() {
        return speeds;
    }

    public SpeedItem getSpeedSelected() {
        return getSpeedAt(selectedIndex);
    }

    public void onTimeChanged(long time) {
        if (getSpeedSelected() != null) {
            speeds.size();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(0, 0, videoDuration * frameWidth, frameHeight);
        // Segments are drawn only once at least one thumbnail exists, so while the first frame
        // loads nothing is drawn.
        if (thumbnails.size() != 0 && frameTask != null) {
            int x = 0;
            for (int i = 0; i < thumbnails.size(); i++) {
                Bitmap bitmap = thumbnails.get(i);
                if (bitmap != null) {
                    // With 7500 ms, the third and last thumbnail is cropped to 1500 / 3000 × 168 =
                    // 84 pixels wide.
                    if (i == thumbnails.size() - 1 && frameCount == thumbnails.size() && hasPartialFrame) {
                        // The last thumbnail only covers the remainder of the video
                        Bitmap croppedBitmap = cropBitmap(bitmap, (int) ((((float) (videoDuration % FRAME_INTERVAL_MS)) / FRAME_INTERVAL_MS) * frameWidth), frameHeight);
                        if (croppedBitmap != null) {
                            canvas.drawBitmap(croppedBitmap, getLeftOffset() + x * frameWidth, 0, null);
                        }

                    } else {
                        canvas.drawBitmap(bitmap, getLeftOffset() + x * frameWidth, 0, null);
                    }

                }
                x++;
            }
            // This local shadows the field: the outline goes to the last segment whose own
            // selected flag is set.
            int selectedIndex = -1;
            for (int i = 0; i < speeds.size(); i++) {
                if (speeds.get(i).isSelected()) {
                    selectedIndex = i;
                }
                // Labels go down first so the selected segment's outline and handles are drawn
                // over them.
                drawSpeedLabel(canvas, speeds.get(i));
            }
            if (selectedIndex >= 0 && (selectedIndex <= speeds.size() - 1)) {
                SpeedItem speedItemSelected = speeds.get(selectedIndex);
                if (speedItemSelected != null) {
                    drawSpeedItem(canvas, speedItemSelected);
                }
            }


        } else if (frameTask == null) {
            // Thumbnail loading is started from drawing when no chain is running yet.
            loadFrameAsync(0);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the content plus a full screen width, leaving half a screen blank on each side
        // of the thumbnails.
        setMeasuredDimension(contentWidth + screenWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        event.getY();
        // A down touch with a selection starts a handle drag, moves the selection to another
        // segment, or arms pendingDeselect; without one it selects the segment under x or
        // deselects. Returning true keeps later events of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isInsideTimeline = isInsideTimeline(x);
            SpeedItem speed = getSpeedSelected();
            Logger.debug( "vvvvvvvvv speed=" + (speed == null) + " index=" + selectedIndex);
            if (speed != null) {
                SpeedItem speedAtX = speedAt(x);
                if (isOnStartHandle(x, speed)) {
                    draggingStart = true;
                    // Stops a scrolling parent from taking over the moves of this drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (isOnEndHandle(x, speed)) {
                    draggingEnd = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else if (speedAtX != null) {
                    speed.setSelected(false);
                    speedAtX.setSelected(true);
                    // Switching segments this way does not notify the listener.
                    selectedIndex = indexAt(x);
                } else {
                    pendingDeselect = true;
                }
            } else {
                if (isInsideTimeline) {
                    selectSpeedAt(x);
                } else {
                    deselectSpeed();

                }
            }
            invalidate();

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (pendingDeselect) {
                deselectSpeed();
                return true;
            }
            if (draggingStart) {
                draggingStart = false;
                return true;
            }
            if (draggingEnd) {
                draggingEnd = false;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (draggingStart) {
                SpeedItem speed = getSpeedSelected();
                if (speed != null) {
                    // A start drag left of time zero or onto the previous segment snaps to that
                    // boundary; one that comes within minDurationSeconds of the end is held one
                    // second before it; otherwise x becomes milliseconds, e.g. content x 280 at 56
                    // pixels per second gives 5000.
                    if ((x - getLeftOffset()) <= 0 || isTouchingPrevious(x)) {
                        if (isTouchingPrevious(x)) {
                           long  endTimePrevious = (long) getEndTimePreviousSpeed();
                            if (endTimePrevious == -1){
                                return false;
                            }
                            adjustSelectedTime(true, endTimePrevious);
                        }else {
                            adjustSelectedTime(true, speed.getMinStartTime());
                        }
                    }else if (timeToX(speed.getEndTime()) - x <= pixelsPerSecond * minDurationSeconds) {
                        adjustSelectedTime(true, speed.getEndTime() - minDurationSeconds * 1000);
                        invalidate();
                        return true;
                    }else {
                        adjustSelectedTime(true, (long) ((x -  getLeftOffset()) * 1f / pixelsPerSecond * 1000));
                    }
                }
                invalidate();
                return true;
            } else if (draggingEnd) {
                SpeedItem speed = getSpeedSelected();
                if (speed != null) {
                    // An end drag past the video end or onto the next segment snaps to that
                    // boundary, one within minDurationSeconds of the start is held one second
                    // after it, and otherwise x becomes milliseconds.
                    if ((x - timeToX(videoDuration) >= 0|| isTouchingNext(x))) {
                        if (isTouchingNext(x)) {
                            adjustSelectedTime(false, getStartTimeNextSpeed());
                        }else {
                            adjustSelectedTime(false,  videoDuration);
                        }
                    } else {
                        if (x - timeToX(speed.getStartTime()) <= pixelsPerSecond * minDurationSeconds) {
                            adjustSelectedTime(false, speed.getStartTime() + (minDurationSeconds * 1000));
                        } else {
                            adjustSelectedTime(false, (long) ((x - getLeftOffset()) / (double) pixelsPerSecond * 1000.0));
                        }

                    }
                }
                invalidate();
            }
        }
        return false;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Duration is the range endTime − startTime rather than the file's full length, and the
     * thumbnails start at startTime. An exception while opening or reading metadata is printed and
     * swallowed.
     */
    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
        // A retriever already there is released with its frame chain and thumbnails, and the
        // call runs again to load the new video.
        if (retriever != null) {
            // After the release the retriever is null, so the call made next takes the loading
            // branch once.
            releaseRetriever();
            setVideoData(videoData);
        } else {
            try {
                this.retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoData.path);
                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                videoDuration = videoData.endTime - videoData.startTime;
                this.frameCount = (int) (videoDuration / FRAME_INTERVAL_MS);
                this.hasPartialFrame = false;
                if (videoDuration % FRAME_INTERVAL_MS != 0) {
                    frameCount++;
                    this.hasPartialFrame = true;
                }
                this.contentWidth = (int) (frameWidth * videoDuration) / 1000;
                // With 7500 ms and frameWidth 168 the width is 2 × 168 + 0.5 × 168 = 420, the same
                // as 7.5 s × 56 pixels per second.
                if (hasPartialFrame) {
                    contentWidth = (int) ((frameCount - 1) * frameWidth + ((float) (videoDuration % FRAME_INTERVAL_MS) / FRAME_INTERVAL_MS * frameWidth));
                } else {
                    contentWidth = frameCount * (frameWidth);
                }
                contentHeight = (int) (frameWidth / (16f / 9f));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a whole file: duration is the file's full length from metadata, and videoData is left
     * unchanged.
     */
    public void setVideoPath(String videoPath) {
        // A retriever already there is released with its frame chain and thumbnails, and the
        // call runs again to load the new video.
        if (retriever != null) {
            releaseRetriever();
            setVideoPath(videoPath);
        } else {
            try {
                this.retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                videoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                this.frameCount = (int) (videoDuration / FRAME_INTERVAL_MS);
                this.hasPartialFrame = false;
                if (videoDuration % FRAME_INTERVAL_MS != 0) {
                    frameCount++;
                    this.hasPartialFrame = true;
                }
                this.contentWidth = (int) (frameWidth * videoDuration) / 1000;
                if (hasPartialFrame) {
                    contentWidth = (int) ((frameCount - 1) * frameWidth + ((float) (videoDuration % FRAME_INTERVAL_MS) / FRAME_INTERVAL_MS * frameWidth));
                } else {
                    contentWidth = frameCount * (frameWidth);
                }
                contentHeight = (int) (frameWidth / (16f / 9f));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Loads again the video data that onDetachedFromWindow let go.
        if (videoData != null && retriever == null) {
            setVideoData(videoData);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRetriever();
    }

    /** Stops the frame chain, drops the thumbnails and releases the retriever. */
    private void releaseRetriever() {
        if (frameTask != null) {
            // Cancelling first makes the running task's isCancelled checks drop its frame and end
            // the chain, and the null lets onDraw start a new chain later.
            frameTask.cancel(true);
            frameTask = null;
        }
        thumbnails.clear();
        synchronized (retrieverLock) {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                retriever = null;
            }
        }
    }

    public void setWidthScreen(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Milliseconds to view x: 2500 ms at 56 pixels per second with screenWidth 1080 gives 540 +
     * 140 = 680.
     */
    public float timeToX(double time) {
        return getLeftOffset() + (float) time / 1000f * pixelsPerSecond;
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Receives true when a segment is added or selected through addSpeed or selectSpeedAt, and
     * false when deselectSpeed clears a selection.
     */
    public interface OnSpeedChangeListener {

        void onSpeedsChanged(boolean b);
    }


}
