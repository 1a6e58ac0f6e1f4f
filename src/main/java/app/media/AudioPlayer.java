package app.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

import app.story2.Layout;
import app.story2.Step;

/**
 * Plays a step's background audio. Nothing is set up when the step has no audio URL, has isEnabled
 * set, or has any VIDEO node in its layout tree, so the video's own sound is not doubled.
 */
public class AudioPlayer {
  public MediaPlayer player;
  public String audioUrl;
  public boolean isPlaying = false;


  public AudioPlayer(Context context, Step adInfo) {
    // On this early return, player and audioUrl stay null; start() checks audioUrl and stop()
    // checks isPlaying, so both are harmless no-ops.
    if (adInfo.audioUrl.isEmpty() || adInfo.isEnabled || hasVideo(adInfo.layout)) {
      return;
    }

    audioUrl = UiUtils.getCachedFilePath(context, adInfo.audioUrl);
    player = new MediaPlayer();

    if (adInfo.audioRepeat) {
      player.setLooping(true);
    }

    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
      }
    });
  }

  /**
   * Searches the layout tree depth-first and returns true at the first node whose layoutType is
   * "VIDEO"; a null layout counts as no video.
   */
  public final Boolean hasVideo(Layout layout) {
    if (layout == null) {
      return false;
    }
    if (layout.layoutType.equals("VIDEO")) {
      return true;
    }
    for (Layout l : layout.layouts) {
      if (hasVideo(l)) {
        return true;
      }
    }
    return false;
  }

  public void start() {
    if (audioUrl == null || audioUrl.isEmpty()) {
      return;
    }

    // A second start while playing would call setDataSource on a started player, so it is ignored.
    if (isPlaying) {
      return;
    }

    try {
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      // The data source is set on every start. This only works because stop() calls reset(), which
      // returns the player to the idle state where a data source may be set again.
      player.setDataSource(audioUrl);
      player.prepare();
      player.start();
      isPlaying = true;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void stop() {
    if (! isPlaying) {
      return;
    }

    player.stop();
    player.reset();
    isPlaying = false;
  }
}
