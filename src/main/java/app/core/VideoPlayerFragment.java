/*
 * Abstract base fragment that plays one content Uri through a player obtained from the shared
 * ExoPlayerManager under the subclass's player id. startPlayback must run after the view exists,
 * since it looks up the player view. It creates the player paused at getResumePosition and
 * installs a listener that pauses and reports the end once per playback. startProgressUpdates runs
 * a handler loop that reports the position every getUpdateInterval until the duration is reached
 * or pausePlayback removes it. onDestroy stops and releases the managed player.
 */
package app.core;

import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.MediaSource;
import com.landaria.slideshow.exoplayer.ExoPlayerManager;
import com.landaria.slideshow.exoplayer.ExoPlayerView;
import com.landaria.slideshow.exoplayer.PlayerEventListener;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

public abstract class VideoPlayerFragment extends BaseNavigationFragment {

  protected ExoPlayerView playerView = null;
  protected ExoPlayer exoPlayer;

  protected boolean playbackEnded = false;
  protected boolean playing = false;

  private Handler handler = new Handler();
  /**
   * Polls the player position and ends on its own only when the position reaches getDuration. For
   * example, with duration 10000 and position 10020 it reports 10000 and pauses; otherwise it
   * reposts itself after getUpdateInterval.
   */
  private Runnable progressRunnable = new Runnable() {
    @Override
    public void run() {
      // When the fragment is detached, the runnable neither reports nor reposts, so the loop
      // stops.
      if (isAdded()) {
        if (exoPlayer.getCurrentPosition() >= getDuration()) {
          updateProgress(getDuration());
          pausePlayback();
        } else {
          onPositionChanged(exoPlayer.getCurrentPosition());
          updateProgress(exoPlayer.getCurrentPosition());
          handler.postDelayed(this, getUpdateInterval());
        }
      }
    }
  };

  /**
   * Called from onDestroy; stops, then releases, the player registered under getPlayerId.
   */
  private void releaseSession() {
    ExoPlayerManager.getInstance().stopPlayer(getPlayerId());
    ExoPlayerManager.getInstance().releasePlayer(getPlayerId());
  }

  /**
   * The isAdded guard keeps the toast and back navigation from running once the fragment is
   * detached.
   */
  public void showPlaybackError() {
    if (isAdded()) {
      Toast.makeText(requireContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
      popBackSafely();
    }
  }

  public void startPlayback(Uri contentUri) {
    playerView = findView(R.id.exoplayer);
    playerView.setOnControllerVisibilityListener(this::onControllerVisibilityChanged);
    MediaSource mediaSource = ExoPlayerManager.buildMediaSource(requireContext(), contentUri);
    // Any exception from creating or configuring the player shows the error toast and pops back;
    // building the media source sits outside this try.
    try {
      exoPlayer = ExoPlayerManager.getInstance()
          .createPlayer(getPlayerId(), requireContext(), playerView, 0, false, 0, mediaSource);
      PlayerEventListener eventListener = new PlayerEventListener(exoPlayer) {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
          // 3: ready
          if (playbackState == Player.STATE_READY) playbackEnded = false;
          // 4: ended
          if (!playbackEnded && playbackState == Player.STATE_ENDED) {
            // The playbackEnded flag makes this block run once per end; reaching STATE_READY again
            // clears it.
            playbackEnded = true;
            pausePlayback();
            playing = false;
            onPlaybackEnded();
          }
          onPlayingChanged(playing);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
          super.onPlayerError(error);
          showPlaybackError();
        }
      };
      exoPlayer.addListener(eventListener);
      setVolume(1.0f);
      // The player starts paused at the resume position; starting playback is left to the
      // subclass.
      exoPlayer.setPlayWhenReady(false);
      exoPlayer.seekTo(getResumePosition());
    } catch (Exception ex) {
      showPlaybackError();
    }
  }

  @Override
  public void setupViews() {

  }

  public abstract void onControllerVisibilityChanged(boolean visible);

  public abstract void onPlaybackEnded();

  public abstract void onPlayingChanged(boolean playing);

  public abstract void onPlayerPrepared();

  public abstract int getPlayerId();

  protected abstract long getResumePosition();

  public abstract long getDuration();

  protected abstract long getUpdateInterval();

  protected abstract void updateProgress(long currentPosition);

  public void startProgressUpdates() {
    if (handler == null) {
      handler = new Handler();
    }

    // Removing first keeps at most one pending loop when this is called repeatedly.
    handler.removeCallbacks(progressRunnable);
    handler.postDelayed(progressRunnable, 20L);
  }

  public abstract void onPlaybackStarted();

  @Override
  public void onDestroy() {
    releaseSession();
    super.onDestroy();
  }

  public void pausePlayback() {
    // onPlayingChanged fires only when the state actually changes, but the progress loop is
    // removed either way.
    if (playing) {
      playing = false;
      exoPlayer.setPlayWhenReady(false);
      onPlayingChanged(playing);
    }

    if (handler == null) {
      handler = new Handler();
    }
    handler.removeCallbacks(progressRunnable);
  }

  public void setVolume(float volume) {
    ExoPlayerManager.getInstance().setVolume(getPlayerId(), volume, volume);
  }

  public void onPositionChanged(long currentPosition) {

  }
}
