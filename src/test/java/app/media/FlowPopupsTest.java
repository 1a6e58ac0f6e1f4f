package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.insights.FlowLauncher;
import app.insights.InsightsManager;
import app.story2.Step;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;

/** Each popup FlowLauncher opens for a step type shows the step's layout and closes again. */
public class FlowPopupsTest extends ScreensTestBase {
    FragmentActivity activity;
    Button pay;

    @Before
    public void openActivity() {
        initSdk();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        pay = new Button(activity);
        pay.setTag("pay");
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(pay, new FrameLayout.LayoutParams(200, 80, android.view.Gravity.CENTER));
        windowShown(activity);
        String clip = UiUtils.getCachedVideoPath(activity, mediaUrl + "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    /** Shows the step and returns the view its popup put on screen. */
    View show(Step step) {
        Dialog before = ShadowDialog.getLatestDialog();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        FlowLauncher.showCampaign(activity, step, null);
        View[] shown = new View[1];
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
            if (dialog != before && dialog != null && dialog.isShowing()) shown[0] = dialog.getWindow().getDecorView();
            else if (decor.getChildCount() > children) shown[0] = decor.getChildAt(children);
            else if (started != null) shown[0] = Robolectric.buildActivity(FlowActivity.class, started).setup().get().getWindow().getDecorView();
            return shown[0] != null;
        });
        return shown[0];
    }

    void close() {
        FlowLauncher.Displayable display = FlowLauncher.getInstance().currentDisplay;
        assertTrue(display.isShowing());
        display.dismiss();
        assertFalse(display.isShowing());
        InsightsManager.getInstance().setForceShow(false);
    }

    @Test
    public void everyStepTypeShowsItsLayoutAndCloses() throws Exception {
        for (String type : new String[]{"MODAL", "BOTTOMSHEET", "FULLPAGEMODAL", "FULLPAGECONTENT", "ACTIVITY",
                "COACHMARK", "BADGE", "TOOLTIP", "SPOTLIGHT", "BANNER"}) {
            Step step = step("popup");
            step.stepType = type;
            if (Step.SUPPORTED_TYPES.contains(type)) step.clientElementId = "pay";
            assertNotNull(type, findText(show(step), "Body"));
            close();
        }
        View floater = show(step("floater"));
        assertEquals("SlidePanelDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
        assertTrue(floater.isShown());
        close();
        show(step("pip"));
        assertTrue(LayoutBuilder.findVideoLayout(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        close();
    }

    @Test
    public void pipWithoutContentStillTakesATouch() throws Exception {
        Step step = step("pip");
        step.layout.layoutType = "NONE";
        View shown = show(step);

        long now = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        close();
    }

    @Test
    public void videoWithoutAutoplayWaitsForItsPlayButton() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Step step = step("pip");
        step.layout.layouts.get(0).videoSettings.autoplay = false;
        VideoOverlayView video = LayoutBuilder.findVideoLayout(show(step));
        video.videoView.onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PREPARED, Shadows.shadowOf(video.videoView.mediaPlayer).getState());

        video.playButton.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, Shadows.shadowOf(video.videoView.mediaPlayer).getState());
        close();
    }
}
