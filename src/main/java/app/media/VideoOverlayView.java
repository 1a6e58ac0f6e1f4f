/*
 * Wraps a video view with play, pause, mute and unmute image buttons and an optional companion
 * view above it. setupViews builds everything once from the layout's videoSettings. Background
 * videos show the companion and, for PIPVIDEO steps, the mute buttons, while inline videos show
 * all controls and respond to taps. When the first frame renders, onVideoInfo applies looping, the
 * default mute state and the companion's visibility. setState switches a PIPVIDEO between its
 * active and inactive layouts, resizing and shifting the mute buttons.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;

import app.story.WatchCallback;

import app.story2.Layout;
import app.story2.Step;

public class VideoOverlayView extends FrameLayout {
  public WatchCallback sizeListener;
  public Context context;
  public View companionView;
  public Layout ad;
  public Step adInfo;
  public VideoTextureView videoView;
  public ImageView playButton;
  public ImageView pauseButton;
  public ImageView muteButton;
  public ImageView unmuteButton;
  public Boolean stateActive = false;
  /**
   * Extra pixel shift for the mute buttons in the active layout; set in setupViews from the video
   * aspect and raised in setState to the companion's height.
   */
  public int controlOffset = 0;

  public VideoOverlayView(Context context, Layout ad, View view, Step adInfo, WatchCallback listener) {
    super(context);
    this.context = context;
    this.ad = ad;
    this.companionView = view;
    this.adInfo = adInfo;
    sizeListener = listener;
    setupViews();
  }

  /**
   * Does nothing while playing; otherwise resumes and hides both centre buttons.
   */
  private void onPlayClicked(View v) {
    if (videoView.isPlaying()) {
      return;
    }
    videoView.resume();
    playButton.setVisibility(View.GONE);
    pauseButton.setVisibility(View.GONE);
  }

  /**
   * Reacts only to MEDIA_INFO_VIDEO_RENDERING_START, returning true for it and false for every
   * other info code.
   */
  private boolean onVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      try {
        // The companion is shown here for background videos other than PIPVIDEO; for PIPVIDEO it
        // stays under setState's control.
        if (companionView != null && ad.videoSettings.isBackground && !adInfo.stepType.equals("PIPVIDEO")) {
          companionView.setVisibility(VISIBLE);
        }
        if (playButton != null) {
          playButton.setVisibility(View.GONE);
        }
        // Looping is set on the player passed to this callback once the first frame is drawn.
        if (ad.videoSettings.repeat) {
          mediaPlayer.setLooping(true);
        }
        // Default mute is applied only when both buttons exist; the visible one offers the
        // opposite of the current state.
        if (muteButton != null && unmuteButton != null) {
          if (ad.videoSettings.defaultMute) {
            videoView.mute();
            muteButton.setVisibility(View.GONE);
            unmuteButton.setVisibility(View.VISIBLE);
          } else {
            videoView.unmute();
            muteButton.setVisibility(View.VISIBLE);
            unmuteButton.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
          // Failures are printed and the event is still reported as handled.
          e.printStackTrace();
      }
      return true;
    }
    return false;
  }

  private void hidePauseButton() {
    pauseButton.setVisibility(View.GONE);
  }

  /**
   * Pausing swaps the pause button for the play button, so the next tap on it resumes.
   */
  private void onPauseClicked(View v) {
    if (videoView.isPlaying()) {
      videoView.pause();
      pauseButton.setVisibility(View.GONE);
      playButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Active layout: the larger pip icon size, with controlOffset added to the icon margin.
   */
  private void layoutMuteButtons() {
    final int cornerSize = (int) UiUtils.dpToPxValue(ad.videoSettings.maxPipIconSize);
    UiUtils.setSquareLayout(muteButton, cornerSize, Gravity.NO_GRAVITY, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin) + controlOffset, 0);
    UiUtils.setSquareLayout(unmuteButton, cornerSize, Gravity.NO_GRAVITY, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin) + controlOffset, 0);
  }

  private void onMuteClicked(View v) {
    videoView.mute();
    muteButton.setVisibility(View.INVISIBLE);
    unmuteButton.setVisibility(View.VISIBLE);
  }

  /**
   * Inactive layout: the smaller icon size and the plain margin with no offset.
   */
  private void layoutMuteButtonsDefault() {
    final int cornerSize = (int) UiUtils.dpToPxValue(ad.videoSettings.minPipIconSize);
    UiUtils.setSquareLayout(muteButton, cornerSize, Gravity.NO_GRAVITY, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), 0);
    UiUtils.setSquareLayout(unmuteButton, cornerSize, Gravity.NO_GRAVITY, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), 0);
  }

  private void onUnmuteClicked(View v) {
    videoView.unmute();
    muteButton.setVisibility(View.VISIBLE);
    unmuteButton.setVisibility(View.GONE);
  }

  /**
   * Taps are ignored while either centre button is showing. A paused video shows play; a playing
   * one shows pause for 2 seconds, after which hidePauseButton hides it.
   */
  private void onVideoTapped(View v) {
    if (playButton == null || pauseButton == null) {
      return;
    }
    if (playButton.getVisibility() == View.VISIBLE || pauseButton.getVisibility() == View.VISIBLE) {
      return;
    }
    if (!videoView.isPlaying()) {
      playButton.setVisibility(View.VISIBLE);
      pauseButton.setVisibility(View.GONE);
      playButton.bringToFront();
    } else {
      pauseButton.setVisibility(View.VISIBLE);
      playButton.setVisibility(View.GONE);
      pauseButton.bringToFront();
      postDelayed(() -> hidePauseButton(), 2000L);
    }
  }

  public void setupViews() {
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;
    int size = (int) UiUtils.dpToPxValue(40);

    if (ad.videoSettings.pipY != 0) {
      // Half the vertical gap left when a pipX:pipY video fills the screen width; for a 1080 x
      // 1920 screen at 16:9, (1920 - 9 * 1080 / 16) / 2 = (1920 - 607) / 2 = 656 with integer
      // division.
      controlOffset = (UiUtils.getScreenHeight() - ad.videoSettings.pipY * UiUtils.getScreenWidth() / ad.videoSettings.pipX) /  2;
    }

    // Play and pause are 40 dp centred icons; a null result skips wiring and adding that button.
    playButton = UiUtils.createImageView(context, ad.videoSettings.playButtonUrl, size, Gravity.CENTER, 0, 0, 0, 0);
    if (playButton != null) {
      playButton.setOnClickListener(v -> onPlayClicked(v));
    }

    pauseButton = UiUtils.createImageView(context, ad.videoSettings.pauseButtonUrl, size, Gravity.CENTER, 0, 0, 0, 0);
    if (pauseButton != null) {
      pauseButton.setVisibility(GONE);
      pauseButton.setOnClickListener(v -> onPauseClicked(v));
    }
    int buttonSize = (int) UiUtils.dpToPxValue(size);
    // PIPVIDEO steps start the mute buttons at the smaller pip icon size, matching
    // layoutMuteButtonsDefault.
    if (adInfo.stepType.equals("PIPVIDEO")) {
      buttonSize = (int) UiUtils.dpToPxValue(ad.videoSettings.minPipIconSize);
    }
    muteButton = UiUtils.createImageView(context, ad.videoSettings.unmuteUrl, buttonSize, Gravity.BOTTOM | Gravity.RIGHT, 0, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), 0);
    if (muteButton != null) {
      // Both mute buttons start invisible; onVideoInfo shows one of them when rendering starts.
      muteButton.setVisibility(INVISIBLE);
      muteButton.setOnClickListener(v -> onMuteClicked(v));
    }

    unmuteButton = UiUtils.createImageView(context, ad.videoSettings.muteUrl, buttonSize, Gravity.BOTTOM | Gravity.RIGHT, 0, (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), (int) UiUtils.dpToPxValue(ad.videoSettings.pipIconMargin), 0);
    if (unmuteButton != null) {
      unmuteButton.setVisibility(INVISIBLE);
      unmuteButton.setOnClickListener(v -> onUnmuteClicked(v));
    }

    //Check if this is inline video
    boolean isFull = false;
    // Width and height both -1 mark a full-size video; any other pair passes false to
    // VideoTextureView.
    if (ad.width == -1 && ad.height == -1) isFull = true;

    videoView = new VideoTextureView(context, null, isFull, adInfo.stepType.equals("PIPVIDEO"), sizeListener);

    videoView.setHeightVideo(ad.videoSettings.pipY);
    videoView.setWidthVideo(ad.videoSettings.pipX);
    videoView.autoplay = ad.videoSettings.autoplay;

    // The video plays from the cached file for ad.value; with a null value no URI is set.
    String path = UiUtils.getCachedVideoPath(context, ad.value);
    videoView.setLayoutParams(params);
    if (ad.value != null) {
      videoView.setVideoURI(Uri.fromFile(new File(path)));
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      videoView.setClipToOutline(true);
    }

    // Autoplay resumes immediately and hides play; otherwise play stays visible until tapped.
    if (ad.videoSettings.autoplay) {
      videoView.resume();
      if (playButton != null) {
        playButton.setVisibility(GONE);
      }
    } else {
      if (playButton != null) {
        playButton.setVisibility(VISIBLE);
      }
    }

    addView(videoView);

    // In background mode the companion is added after the video, so it draws above it, and stays
    // hidden until the first frame or setState; only PIPVIDEO gets mute controls, and there is no
    // tap handling.
    if (ad.videoSettings.isBackground) {
      if (companionView != null) {
        addView(companionView);
      }
      if (companionView != null) {
        companionView.setVisibility(INVISIBLE);
      }
      if (muteButton != null && unmuteButton != null) {
        if (adInfo.stepType.equals("PIPVIDEO")) {
          addView(muteButton);
          addView(unmuteButton);
        }
      }
    } else {
      //Inline
      if (playButton != null && pauseButton != null) {
        // Inline mode adds all four controls above the video and handles taps on the whole frame.
        addView(playButton);
        addView(pauseButton);
      }
      if (muteButton != null && unmuteButton != null) {
        addView(muteButton);
        addView(unmuteButton);
      }
      setOnClickListener(v -> onVideoTapped(v));
    }

    // MEDIA_INFO_VIDEO_RENDERING_START needs API 17, so on older devices the first-frame setup in
    // onVideoInfo never runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      videoView.setOnInfoListener((mediaPlayer, what, extra) -> onVideoInfo(mediaPlayer, what, extra));
    }
  }

  public void setState(boolean active) {
    stateActive = active;
    // Only PIPVIDEO steps with a companion react; others just record the flag.
    if (companionView == null || !adInfo.stepType.equals("PIPVIDEO")) {
      return;
    }

    if (active) {
      companionView.setVisibility(VISIBLE);
      // A companion shorter than the screen raises controlOffset to its height; the offset never
      // shrinks here, so it keeps the largest value seen.
      if (companionView.getHeight() != UiUtils.getScreenHeight()) {
        controlOffset = Math.max(controlOffset, companionView.getHeight());
      }
      if (muteButton != null && unmuteButton != null) {
        // The new button layout is posted, so it runs after this call returns.
        muteButton.post(() -> layoutMuteButtons());
      }
    } else {
      companionView.setVisibility(INVISIBLE);
      if (muteButton != null && unmuteButton != null) {
        muteButton.post(() -> layoutMuteButtonsDefault());
      }
    }

    // Redraws and measures the frame again with the new visibility and button sizes.
    invalidate();
    requestLayout();
  }
}
