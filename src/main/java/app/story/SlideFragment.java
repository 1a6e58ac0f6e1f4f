/*
 * Shows one story slide, as an image or a video, built from the three strings in its arguments.
 * Image slides load through Glide under a loading placeholder, which is hidden and the image faded
 * in once the resource is ready. Video slides show the placeholder while MediaDownloader caches
 * the file through TaskExecutor, which then calls back onVideoReady or onError on this fragment.
 * Both paths tell the shared StoryController the slide was seen, and onError advances to the next
 * page. Touch handling is delegated to SlideTouchListener, which reads and writes holding,
 * controller and the views held here.
 */
package app.story;

import app.insights.IdRes;
import app.insights.LayoutRes;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.executor2.TaskExecutor;
import app.json.DebugLog;
import app.json.MediaDownloader;
import app.json.StyleConfig;
import app.media.VideoTextureView;
import app.story2.Slide;
import app.story2.StoryStyle;

import java.io.File;

public class SlideFragment extends Fragment implements SlideCallback {
    public VideoTextureView videoView;
    public FrameLayout videoContainer;
    public ImageView image;
    public ImageView thumbnail;
    public StoryController controller;
    /**
     * Set by a long press in SlideTouchListener and cleared when that finger lifts, so a lift
     * resumes playback only after a hold.
     */
    public Boolean holding=false;
    /**
     * Default instance until setStoryConfig replaces it; onCreateView reads its loadingUrl, so the
     * setter has to run before the view is created.
     */
    public StoryStyle storyConfig= new StoryStyle();
    public WatchCallback watchCallback;

    /**
     * Only the slide's URL, type and background color go into the arguments Bundle; watchCallback
     * is kept in a plain field, so it is not part of what the Bundle carries.
     */
    public static SlideFragment newInstance(Slide slideModel, WatchCallback watchCallback) {
        SlideFragment fragment = new SlideFragment();
        Bundle args = new Bundle();
        args.putString("story_url", slideModel.backgroundUrl);
        args.putString("slide_type", slideModel.slideType);
        args.putString("slide_background_color", slideModel.slideBackgroundColor);
        fragment.setArguments(args);
        fragment.watchCallback=watchCallback;
        return fragment;
    }


    public void setController(StoryController controller){
        this.controller = controller;
    }



    public void setStoryConfig(StoryStyle storyConfig){
        this.storyConfig = storyConfig;
    }


    @Override
    public void onVideoReady(String path, int width, int height) {
        // With a null or empty path the view is still added and resumed, but the placeholder stays
        // and the slide is not marked seen. Any exception here is printed and dropped.
        try {
            if (path!=null && !path.isEmpty()) {
                this.thumbnail.setVisibility(View.GONE);
                this.videoView.setHeightVideo(width);
                this.videoView.setWidthVideo(height);
                this.videoView.setVideoURI(Uri.fromFile(new File(path)));
                this.controller.markCurrentSeen();
            }
            this.videoContainer.addView(videoView);
            this.videoView.resume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String storyUrl = getArguments().getString("story_url");
        String slideType=getArguments().getString("slide_type");
        String slideBackgroundColor=getArguments().getString("slide_background_color");
        View v;
        // Any type other than exactly "IMAGE", null included, gets the video layout; only "IMAGE"
        // and "VIDEO" are wired up further below, so other types show a bare layout that still has
        // the touch listener.
        if (slideType!=null && slideType.equals("IMAGE")) {
            v = inflater.inflate(LayoutRes.image_slide, container, false);
        }else {
            v = inflater.inflate(LayoutRes.video_slide, container, false);
        }
        // The color is applied only when StyleConfig.isHexColor accepts it, so Color.parseColor is
        // never handed an unchecked string.
        if(StyleConfig.isHexColor(slideBackgroundColor)) {
            v.setBackgroundColor(Color.parseColor(slideBackgroundColor));
        }
        if(slideType!=null && slideType.equals("IMAGE")) {
            image = (ImageView) v.findViewById(IdRes.imageView);
            thumbnail = (ImageView) v.findViewById(IdRes.thumb);
            Glide.with(this).load(storyConfig.loadingUrl).override(200,200).into(thumbnail);
            // The full image starts transparent, so the fade in onResourceReady runs from 0 to 1
            // over 300 ms above the placeholder.
            image.setAlpha(0f);
            Glide.with(this).load(storyUrl).fitCenter().listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling; the
                            // placeholder simply stays visible.
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // Seen is marked only once the image is actually ready; returning
                                // false below still lets Glide set the drawable into image.
                                controller.markCurrentSeen();
                                thumbnail.setVisibility(View.GONE);
                                image.animate().alpha(1f).setDuration(300).start();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            return false;
                        }

                    })
                    .into(image);
        }else if(slideType!=null && slideType.equals("VIDEO")){
            thumbnail = (ImageView) v.findViewById(IdRes.thumb);
            videoContainer = (FrameLayout) v.findViewById(IdRes.video_container);
            Glide.with(this).load(storyConfig.loadingUrl).override(200,200).into(thumbnail);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // The video view is built here but added to videoContainer only in onVideoReady, after
            // the download finishes; it is given watchCallback so it can report the watch.
            videoView=new VideoTextureView(getContext(), null, false, false,watchCallback);
            videoView.setLayoutParams(layoutParams);
            try {
                // This fragment is passed as the SlideCallback, so the task reports back through
                // onVideoReady or onError; a failure to start the task is only printed.
                TaskExecutor.executeTask(new MediaDownloader.VideoCacheTask(getContext(),storyUrl,this)); // call execute to start task.
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set on the root view for every slide type, so taps and gestures work even while the
        // media is still loading.
        v.setOnTouchListener(new SlideTouchListener(SlideFragment.this,slideType));

        return v;
    }

    @Override
    public void onError(Exception exception) {
        // A failed load skips to the next page before logging the exception message.
        controller.nextPage();
        DebugLog.log(exception.getMessage());
    }

}
