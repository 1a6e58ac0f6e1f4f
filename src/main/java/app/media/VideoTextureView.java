package app.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import app.insights.InsightsManager;
import app.story.WatchCallback;

/**
 * A TextureView-based video player supporting:
 * - Fixed-height or fill modes
 * - Preloading and playback control
 * - Volume control and muting
 * - Progress tracking based on % milestones
 *
 * Integrates with InsightsManager for lifecycle awareness (pause/resume).
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {

   public Boolean keepAspect = false;
   public int targetHeight;
   public int screenWidth;
   /**
    * -1 until set; onMeasure treats non-positive sizes as unknown and uses the parent's spec.
    */
   public int videoHeight = -1;
   public int videoWidth = -1;
   public int duration;
   public Uri videoUri;
   public MediaPlayer mediaPlayer;
   public Handler handler;
   public Runnable progressUpdater;
   /**
    * Kept so the tracker registrations can be removed when the surface is destroyed.
    */
   public WeakReference<Runnable> stopProgressTask;
   public WeakReference<Runnable> startProgressTask;
   public WeakReference<Runnable> resumeTask;
   public WeakReference<Runnable> pauseTask;
   public int progressInterval;
   public WatchCallback progressListener;
   public final int progressStep = 10; // Fire every 10%
   /**
    * Milestones already reported, so each fires at most once for this view.
    */
   public HashSet<Integer> reportedSteps = new HashSet<>();
   public MediaPlayer.OnInfoListener infoListener;
   public Boolean muted = false;
   /**
    * Whether playback starts once prepared; otherwise it waits for resume().
    */
   public Boolean autoplay = true;
   private boolean soundOff;
   private Runnable resumeRunnable;
   private Runnable pauseRunnable;
   private Runnable stopProgressRunnable;
   private Runnable startProgressRunnable;
   private Surface videoSurface;

   /**
    * Create a VideoTextureView
    *
    * @param context Activity context
    * @param attrs Layout attributes
    * @param isFixedHeight true to maintain height; false to fill container
    * @param mustMute together with isFixedHeight, derives the height from the video size
    * @param progressListener Progress callback for milestone updates
    */
   public VideoTextureView(
      Context context,
      @Nullable AttributeSet attrs,
      Boolean isFixedHeight,
      Boolean mustMute,
      WatchCallback progressListener)
   {
      super(context, attrs);
      this.keepAspect = isFixedHeight;
      // Starts at the screen height; onMeasure replaces it when aspect is kept, sound is muted and
      // the video width is known.
      this.targetHeight = UiUtils.getScreenHeight();
      this.screenWidth = UiUtils.getScreenWidth();
      this.setPadding(0,0,0,0);
      this.setSurfaceTextureListener(this);
      this.muted = mustMute;
      this.progressListener = progressListener;
   }

   /**
    * Overrides measurement to respect fixed height or scale to fill.
    *
    * @param widthMeasureSpec Width constraint from parent
    * @param heightMeasureSpec Height constraint from parent
    */
   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Example: a 1920x1080 video on a 1080-wide screen gives 1080 * 1080 / 1920 = 607.
      if (this.keepAspect && videoWidth > 0 && this.muted) {
         targetHeight = (videoHeight * screenWidth) / videoWidth;
      }

      int size = MeasureSpec.getSize(widthMeasureSpec);

      // If we want to keep the fixed aspect ratio, and the width from layout matches, apply it
      if (this.keepAspect && size == screenWidth) {
         // Applies only when the parent offers exactly the screen width; any other width scales
         // below.
         setMeasuredDimension(screenWidth, targetHeight);
         return;
      }

      // If we know the video’s resolution, scale to fill the given width
      if (videoWidth > 0 && videoHeight > 0 && size > 0) {
         // Integer math truncates; a 720x1280 video at width 540 gives 1280 * 540 / 720 = 960.
         int scaledHeight = (videoHeight * size) / videoWidth;
         super.onMeasure(
            MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(scaledHeight, MeasureSpec.EXACTLY)
         );
      } else {
         // Fallback to default behavior
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
   }

   /**
    * Starts media playback once the Surface is available.
    */
   @Override
   public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
      videoSurface = new Surface(surface);

      try {
         mediaPlayer = new MediaPlayer();
         // videoUri must be set before the surface becomes available, or playback has no source.
         mediaPlayer.setDataSource(getContext(), videoUri);
         mediaPlayer.setSurface(videoSurface);
         // prepareAsync returns at once; playback begins in onPrepared.
         mediaPlayer.prepareAsync();

         // Only a listener set before the surface appears reaches this player.
         if (infoListener != null) {
            mediaPlayer.setOnInfoListener(infoListener);
         }

         mediaPlayer.setOnPreparedListener(this::onPrepared);

         // Activity pause mutes and resume restores the chosen sound; playback itself keeps running.
         this.resumeRunnable = () -> { if (!soundOff) unmute(); };
         this.resumeTask = new WeakReference<>(this.resumeRunnable);
         InsightsManager.getInstance().getActivityTracker().addResumeCallback(this.resumeTask);
         this.pauseRunnable = () -> setVolume(0);
         this.pauseTask = new WeakReference<>(this.pauseRunnable);
         InsightsManager.getInstance().getActivityTracker().addPauseCallback(this.pauseTask);
      }catch (Exception e) {
         // Any failure here is logged and leaves the view without playback.
         e.printStackTrace();
      }
   }

   @Override
   public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) { }

   /**
    * Cleans up resources when surface is destroyed.
    */
   @Override
   public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
      if (mediaPlayer != null) mediaPlayer.release();
      if (videoSurface != null) videoSurface.release();
      // The resume and pause tasks are registered together, so they are removed together.
      if (resumeTask != null && pauseTask != null) {
         InsightsManager.getInstance().getActivityTracker().removeResumeCallback(this.resumeTask);
         InsightsManager.getInstance().getActivityTracker().removePauseCallback(this.pauseTask);
      }
      if (this.stopProgressTask != null) InsightsManager.getInstance().getActivityTracker().removePauseCallback(this.stopProgressTask);
      if (this.startProgressTask != null) InsightsManager.getInstance().getActivityTracker().removeResumeCallback(this.startProgressTask);
      this.stopProgressUpdates();
      // Returning true lets TextureView release the SurfaceTexture.
      return true;
   }

   @Override
   public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) { }

   /**
    * Sets the video's known height. Required for proper scaling.
    *
    * @param videoHeight pixel height of the video
    */
   public void setHeightVideo(int videoHeight) {
      this.videoHeight = videoHeight;
   }

   /**
    * Attaches a MediaPlayer.OnInfoListener for things like buffering.
    *
    * @param infoListener the info listener
    */
   public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
      this.infoListener = infoListener;
   }

   /**
    * Sets the video URI to play.
    *
    * @param videoURI Uri of the video source
    */
   public void setVideoURI(Uri videoURI) {
      this.videoUri = videoURI;
   }

   /**
    * Sets the video's known width. Required for proper scaling.
    *
    * @param videoWidth pixel width of the video
    */
   public void setWidthVideo(int videoWidth) {
      this.videoWidth = videoWidth;
   }

   /**
    * Starts playback once prepared when autoplay is on and, for long enough videos, tracks progress.
    */
   private void onPrepared(MediaPlayer mp) {
      // Playback starts even if the duration lookup below fails.
      if (autoplay) mediaPlayer.start();
      try {
         this.duration = mediaPlayer.getDuration();
         // Example: a 60000 ms video polls every 3000 ms.
         this.progressInterval = duration / 20; // Update every 5%
         // Progress is tracked only when the duration in whole seconds exceeds getDataVersion().
         if (this.duration/1000 > InsightsManager.getInstance().getDataVersion()) {
            this.startProgressUpdates();
            // Tracking stops on activity pause and restarts on resume.
            this.stopProgressRunnable = this::stopProgressUpdates;
            this.stopProgressTask = new WeakReference<>(this.stopProgressRunnable);
            InsightsManager.getInstance().getActivityTracker().addPauseCallback(this.stopProgressTask);
            this.startProgressRunnable = this::startProgressUpdates;
            this.startProgressTask = new WeakReference<>(this.startProgressRunnable);
            InsightsManager.getInstance().getActivityTracker().addResumeCallback(this.startProgressTask);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns whether the video is currently playing.
    *
    * @return true if playing; false otherwise
    */
   public boolean isPlaying() {
      return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
   }

   /**
    * Mutes the video.
    */
   public void mute() {
      this.soundOff = true;
      this.setVolume(0);
   }

   /**
    * Pause the video.
    */
   public void pause() {
      if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.pause();
      }
   }

   /**
    * Resume the video.
    */
   public void resume() {
      if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
         this.mediaPlayer.start();
         if (this.startProgressTask != null) {
            this.stopProgressUpdates();
            this.startProgressUpdates();
         }
      }
   }

   /**
    * Starts tracking playback progress.
    */
   public final void startProgressUpdates() {
      // Handler() binds to the calling thread's looper, so this must run on a thread that has one.
      this.handler = new Handler();
      this.progressUpdater =  new Runnable() {
         @Override
         public void run() {
            try {
               if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                  // Example: 45000 ms into a 60000 ms video gives 75.
                  int percent = (mediaPlayer.getCurrentPosition() * 100) / duration;
                  // Check against step thresholds
                  for (int i = progressStep; i <= 100; i += progressStep) {
                     // Only the 10% band holding percent is reported, so 75 reports 80, a skipped
                     // band is never reported later, and 0 reports nothing.
                     if (percent <= i && percent > i - progressStep && !reportedSteps.contains(i)) {
                        reportProgress(i);
                        reportedSteps.add(i);
                     }
                  }
                  // Reschedules only while playing; once paused or finished the loop ends until
                  // startProgressUpdates runs again.
                  handler.postDelayed(this, progressInterval);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      };
      this.handler.post(this.progressUpdater);
   }

   /**
    * Stops tracking playback progress.
    */
   public final void stopProgressUpdates() {
      if (this.handler != null && this.progressUpdater != null) {
         this.handler.removeCallbacks(this.progressUpdater);
      }
   }

   /**
    * UnMutes the video.
    */
   public void unmute() {
      this.soundOff = false;
      this.setVolume(100);
   }

   /**
    * Sets volume from percentage [0-100]
    *
    * @param value Volume level from 0 (mute) to 100 (full)
    */
   private void setVolume(int value) {
      // Log curve: 100 gives 1.0, 0 gives 0.0, and 50 gives 1 - ln 50 / ln 100 ≈ 0.15.
      float actualVolume = (float) (1.0 - ((100 - value > 0 ? Math.log(100 - value) : 0.0) / Math.log(100)));
      if (this.mediaPlayer != null) {
         this.mediaPlayer.setVolume(actualVolume, actualVolume);
      }
   }

   /**
    * Reports current playback progress.
    *
    * @param percent Playback percentage [0-100]
    */
   public final void reportProgress(int percent) {
      // Values outside 1..100 and a missing listener are ignored; the percent is passed as a
      // string.
      if (percent > 0 && percent <= 100 && this.progressListener != null) {
         this.progressListener.onWatched(String.valueOf(percent));
      }
   }
}
