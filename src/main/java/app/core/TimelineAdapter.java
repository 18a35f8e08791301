/*
 * Feeds a RecyclerView exactly one row, which holds a VideoProgressView, so the timeline can sit
 * inside a scrolling list. The adapter keeps the video data, the screen width and the speed-change
 * listener, and hands all three to that view on every bind. setScreenWidth only changes the stored
 * width, which reaches the view at the next bind.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.videoeditor.VideoData;
import com.landaria.slideshow.videoeditor.VideoProgressView;
import com.landaria.slideshow.videomaker.videoeditor.R;

public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimelineViewHolder> {
    private VideoData videoData = null;
    private int screenWidth = 0;
    private VideoProgressView.OnSpeedChangeListener progressListener;

    public TimelineAdapter(VideoData videoData, int screenWidth, VideoProgressView.OnSpeedChangeListener progressListener) {
        this.videoData = videoData;
        this.screenWidth = screenWidth;
        this.progressListener = progressListener;
    }

    @androidx.annotation.NonNull
    @Override
    public TimelineViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_video_progress_timeline, viewGroup, false);
        return new TimelineViewHolder(v);
    }

    /**
     * Returns this so calls can be chained; it does not notify the adapter, so the caller has to
     * trigger a rebind before the view sees the new width.
     */
    public TimelineAdapter setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull TimelineViewHolder timelineViewHolder, int i) {
        timelineViewHolder.progressView.setVideoData(videoData);
        timelineViewHolder.progressView.setWidthScreen(screenWidth);
        timelineViewHolder.progressView.setListener(progressListener);
        // Schedules a new layout pass so the view is measured again with the data and width set
        // just above.
        timelineViewHolder.progressView.requestLayout();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public class TimelineViewHolder extends RecyclerView.ViewHolder {
        private VideoProgressView progressView;

        public TimelineViewHolder(@androidx.annotation.NonNull View itemView) {
            super(itemView);

            progressView = itemView.findViewById(R.id.video_progress_view);
        }
    }

    public void clear() {

    }
}
