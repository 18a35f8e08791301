/*
 * Builds its children in code: a full-size SurfaceView for the video and a centered square text
 * button showing a play or pause glyph. Tapping the button flips the player's playWhenReady.
 * Tapping elsewhere on the view toggles the button's visibility and notifies the listener.
 * setPlayer moves the surface from the old player to the new one and keeps the glyph in step
 * through a player listener.
 */
package com.landaria.slideshow.exoplayer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

/**
 * Shows a player's video on a surface, with a play/pause control that a tap on the view shows or
 * hides.
 */
public class ExoPlayerView extends FrameLayout {
    private final SurfaceView surfaceView;
    private final TextView playPause;
    private ExoPlayer player;
    private OnControllerVisibilityListener visibilityListener;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playPause = new TextView(context);
        playPause.setTextColor(Color.WHITE);
        playPause.setBackgroundColor(0x99000000);
        playPause.setTextSize(28);
        playPause.setGravity(Gravity.CENTER);
        // 72 dp converted to pixels, e.g. 216 px at density 3.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        addView(playPause, new LayoutParams(size, size, Gravity.CENTER));
        playPause.setOnClickListener(v -> {
            if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
        });
        // The button consumes taps on itself, so only taps outside it toggle its visibility.
        setOnClickListener(v -> setControllerVisible(playPause.getVisibility() != VISIBLE));
    }

    public void setPlayer(ExoPlayer player) {
        // Detaches the old player from this surface so it stops rendering into the view.
        if (this.player != null) this.player.clearVideoSurfaceView(surfaceView);
        this.player = player;
        if (player == null) return;
        player.setVideoSurfaceView(surfaceView);
        // Keeps the glyph right whenever the play state changes from anywhere, such as the
        // activity's pause in onStop.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                updateButton();
            }
        });
        // Sets the glyph at once for the new player's current state.
        updateButton();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    private void updateButton() {
        // Shows the pause glyph while playing or set to play once ready; shows the play glyph
        // otherwise, or when there is no player.
        playPause.setText(player != null && player.getPlayWhenReady() ? "❚❚" : "▶");
    }

    public void setControllerVisible(boolean visible) {
        playPause.setVisibility(visible ? VISIBLE : GONE);
        // The listener is told on every call, even when the visibility did not change.
        if (visibilityListener != null) visibilityListener.onVisibilityChanged(visible);
    }

    public void setOnControllerVisibilityListener(OnControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public interface OnControllerVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }
}
