/*
 * A base listener tied to one player. It logs playback errors with their code name and stops that
 * player. Every other callback keeps Player.Listener's empty default. Subclasses reach the player
 * through the protected field.
 */
package com.landaria.slideshow.exoplayer;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/**
 * A Player.Listener bound to one player; a playback error stops that player. Subclasses override
 * the callbacks they need.
 */
public class PlayerEventListener implements Player.Listener {
    protected final ExoPlayer player;

    public PlayerEventListener(ExoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Log.e("PlayerEventListener", "playback failed: " + error.getErrorCodeName(), error);
        // stop leaves the player usable; to retry, it must be given media and prepared again.
        player.stop();
    }
}
