/*
 * Reads a path and a title from the intent and plays the file through the shared manager under a
 * fixed id, replacing any player already held for that id. A new intent to the open activity takes
 * the same path. Playback pauses in onStop and the player is released in onDestroy.
 */
package com.landaria.slideshow.exoplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;

/**
 * Plays one video file full screen: extras "key_video_path" and "key_video_title". Started
 * SINGLE_TOP, so a new video for the open player arrives in onNewIntent.
 */
public class ExoPlayerActivity extends AppCompatActivity {
    /**
     * A fixed slot in the shared manager; if other code uses id 1, creating a player here releases
     * that code's player.
     */
    private static final int PLAYER_ID = 1;
    private ExoPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        playerView = findViewById(R.id.exoplayer);
        play(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest video rather than the first.
        setIntent(intent);
        play(intent);
    }

    private void play(Intent intent) {
        String path = intent.getStringExtra("key_video_path");
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("key_video_title"));
        if (path == null) {
            finish();
            return;
        }
        Uri uri = Uri.fromFile(new File(path));
        // Plays from item 0 at position 0 once ready; createPlayer first releases any earlier
        // player of this id.
        ExoPlayerManager.getInstance().createPlayer(PLAYER_ID, this, playerView, 0, true, 0,
                ExoPlayerManager.buildMediaSource(this, uri));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ExoPlayerManager.getInstance().getPlayer(PLAYER_ID) != null) {
            // Pauses instead of releasing, so a return to the screen finds the same player, paused
            // at its position.
            ExoPlayerManager.getInstance().getPlayer(PLAYER_ID).setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        ExoPlayerManager.getInstance().releasePlayer(PLAYER_ID);
        super.onDestroy();
    }
}
