// Stand-in for the video player library's callback (com.halilibo.bettervideoplayer, not served by any registry),
// under the names the callers use. The meaning of each method is the stand-in's; it calls the first eight.
package com.halilibo.bettervideoplayer;

public interface HNZNZHUY {
    /** Prepared. */
    void VTDGYE(BetterVideoPlayer player);

    /** Will play when ready (not called). */
    void lMBPdK(boolean playWhenReady);

    /** Paused. */
    void WBmDia(BetterVideoPlayer player);

    /** Playing or not playing any more. */
    void jnsMnB(boolean isPlaying);

    /** Position, in ms: once when prepared, then about every 100 ms while playing. */
    void htbcks(int currentPosition, BetterVideoPlayer player);

    /** Buffering (not called). */
    void ubxEUf(BetterVideoPlayer player, boolean buffering);

    /** Started. */
    void ealvzx(BetterVideoPlayer player);

    /** Played to the end. */
    void ZISLoB(BetterVideoPlayer player);

    /** The source cannot be played. */
    void ILaDbH(BetterVideoPlayer player, Exception e);

    /** Preparing. */
    void KohkdU(BetterVideoPlayer player);

    /** State changed (not called). */
    void lsMnbA(int newState);

    /** Controls toggled (not called: the stand-in has no controls). */
    void vIgvYr(BetterVideoPlayer player);
}
