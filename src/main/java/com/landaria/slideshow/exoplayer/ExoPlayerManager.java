/*
 * A process-wide singleton that holds ExoPlayer instances keyed by an int id in a SparseArray.
 * Callers create a player for an id, then fetch, stop, set the volume of or release it. Creating
 * always releases the id's old player first, so each id holds at most one player. Calls on an
 * unknown id do nothing, and getPlayer returns null for them. The array is not synchronized.
 */
package com.landaria.slideshow.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * The app's ExoPlayer instances, one per player id.
 */
public class ExoPlayerManager {
    private static final ExoPlayerManager INSTANCE = new ExoPlayerManager();
    /**
     * The map owns the players: an entry is removed and released together.
     */
    private final SparseArray<ExoPlayer> players = new SparseArray<>();

    public static ExoPlayerManager getInstance() {
        return INSTANCE;
    }

    /** A source for a local file or content uri. */
    public static MediaSource buildMediaSource(Context context, Uri uri) {
        // DefaultDataSource resolves file and content uris for the progressive source.
        return new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context))
                .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
    }

    /**
     * Replaces the player of this id with a new one shown in view, prepared on source at
     * (windowIndex, position).
     */
    public ExoPlayer createPlayer(int playerId, Context context, ExoPlayerView view, int windowIndex,
                                  boolean playWhenReady, long position, MediaSource source) {
        // Releasing first keeps a reused id from leaving its old player running without a
        // reference.
        releasePlayer(playerId);
        ExoPlayer player = new ExoPlayer.Builder(context).build();
        players.put(playerId, player);
        // The view is attached before prepare, so the first decoded frames already have a surface.
        view.setPlayer(player);
        player.setMediaSource(source);
        player.prepare();
        // The seek comes after prepare; windowIndex picks the item within the source.
        player.seekTo(windowIndex, position);
        player.setPlayWhenReady(playWhenReady);
        return player;
    }

    public ExoPlayer getPlayer(int playerId) {
        return players.get(playerId);
    }

    public void stopPlayer(int playerId) {
        ExoPlayer player = players.get(playerId);
        // stop keeps the player and its map entry; unlike release, the player can be prepared
        // again.
        if (player != null) player.stop();
    }

    public void releasePlayer(int playerId) {
        ExoPlayer player = players.get(playerId);
        if (player != null) {
            // Removed before release, so getPlayer never hands out a released player.
            players.remove(playerId);
            player.release();
        }
    }

    /** ExoPlayer has one volume: the mean of the two. */
    public void setVolume(int playerId, float left, float right) {
        ExoPlayer player = players.get(playerId);
        // Example: left 1 and right 0 give a volume of 0.5.
        if (player != null) player.setVolume((left + right) / 2);
    }
}
