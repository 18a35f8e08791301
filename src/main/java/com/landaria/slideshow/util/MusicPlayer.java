/*
 * Wraps one MediaPlayer whose prepared flag gates every call, so start, pause, seek and the reads
 * do nothing or return 0 until setMusic has loaded a track.
 */
package com.landaria.slideshow.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.landaria.slideshow.model.RecentMusic;

/**
 * Plays the slideshow's music in the editor's preview. A track that cannot be played leaves the
 * player silent (errors are logged, not thrown).
 */
public class MusicPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared;

    public MusicPlayer(Context context) {
    }

    /** Loads the track, ready to start at its beginning. */
    public void setMusic(RecentMusic music) {
        // Resets first because MediaPlayer accepts a new data source only in its idle state.
        reset();
        try {
            player.setDataSource(music.path);
            // prepare is synchronous, so setMusic blocks the calling thread while the file is
            // opened.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Logger.warn("cannot play music " + music.path + ": " + e);
        }
    }

    public void start() {
        if (prepared && !player.isPlaying()) player.start();
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
    }

    /** Unloads the track. */
    public void reset() {
        prepared = false;
        player.reset();
    }

    public void seekTo(long ms) {
        // The position is cast to int, the type MediaPlayer takes.
        if (prepared) player.seekTo((int) ms);
    }

    /** The track's length in ms; 0 without a track. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public long getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }
}
