// Stand-in for the video player view of com.halilibo.bettervideoplayer (not served by any registry):
// a FrameLayout that plays a video with android.media.MediaPlayer onto a SurfaceView and
// reports to its callback on the main looper. It has no built-in controls (the callers draw their own).
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    private static final long TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private final SurfaceView surface;
    private BetterVideoCallback callback;
    private boolean autoPlay, prepared, startWhenPrepared;
    private int seekWhenPrepared = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (callback != null) {
                    callback.onProgress(player.getCurrentPosition(), BetterVideoPlayer.this);
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        this(context, null);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                player.setDisplay(null);
            }
        });
        player.setOnPreparedListener(mp -> onPrepared());
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            if (callback != null) {
                callback.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(tick);
            onError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    /** Start as soon as the source is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Prepares the video; the callback (which may be set after this call) hears how it went. */
    public void setSource(Uri source) {
        handler.post(() -> {
            if (callback != null) {
                callback.onPreparing(this);
            }
        });
        try {
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (Exception e) {
            handler.post(() -> onError(e));
        }
    }

    private void onPrepared() {
        prepared = true;
        if (seekWhenPrepared >= 0) {
            player.seekTo(seekWhenPrepared);
        }
        if (callback != null) {
            callback.onPrepared(this);
            callback.onProgress(player.getCurrentPosition(), this);
        }
        if (autoPlay || startWhenPrepared) {
            start();
        }
    }

    private void onError(Exception e) {
        if (callback != null) {
            callback.onError(this, e);
        }
    }

    /** Starts playing (once prepared). */
    public void start() {
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        if (callback != null) {
            callback.onStarted(this);
            callback.onIsPlayingChanged(true);
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(tick);
            if (callback != null) {
                callback.onPaused(this);
                callback.onIsPlayingChanged(false);
            }
        }
    }

    public void seekTo(int positionMs) {
        if (prepared) {
            player.seekTo(positionMs);
        } else {
            seekWhenPrepared = positionMs;
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Duration in ms, 0 before the source is prepared. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** Hides the built-in play button: the stand-in has none. */
    public void setHideControlPlay(boolean hide) {
    }

    /** Hides the built-in controls while playing: the stand-in has none. */
    public void setHideControlsOnPlay(boolean hide) {
    }

    /** Turns off the built-in controls: the stand-in has none. */
    public void disableControls() {
    }

    /** Swipe gestures on the window (seek, volume, brightness): the stand-in offers none. */
    public void enableSwipeGestures(Window window) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        player.release();
        prepared = false;
    }
}
