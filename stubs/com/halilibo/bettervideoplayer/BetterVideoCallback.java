// Stand-in for the video player library's callback (com.halilibo.bettervideoplayer, not served by any registry).
// The meaning of each method is the stand-in's; it calls the first eight.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
    /** Prepared. */
    void onPrepared(BetterVideoPlayer player);

    /** Will play when ready (not called). */
    void onPlayWhenReadyChanged(boolean playWhenReady);

    /** Paused. */
    void onPaused(BetterVideoPlayer player);

    /** Playing or not playing any more. */
    void onIsPlayingChanged(boolean isPlaying);

    /** Position, in ms: once when prepared, then about every 100 ms while playing. */
    void onProgress(int currentPosition, BetterVideoPlayer player);

    /** Buffering (not called). */
    void onBuffering(BetterVideoPlayer player, boolean buffering);

    /** Started. */
    void onStarted(BetterVideoPlayer player);

    /** Played to the end. */
    void onCompletion(BetterVideoPlayer player);

    /** The source cannot be played. */
    void onError(BetterVideoPlayer player, Exception e);

    /** Preparing. */
    void onPreparing(BetterVideoPlayer player);

    /** State changed (not called). */
    void onStateChanged(int newState);

    /** Controls toggled (not called: the stand-in has no controls). */
    void onToggleControls(BetterVideoPlayer player);
}
