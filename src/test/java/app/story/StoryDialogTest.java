package app.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.insights.InsightsManager;
import app.media.ScreensTestBase;
import app.media.UiUtils;
import app.media.VideoTextureView;
import app.storage.StoryView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The full-screen story dialog, opened by InsightsManager.setupPush from the STORIES widget the init config holds. */
public class StoryDialogTest extends ScreensTestBase {
    FragmentActivity activity;

    @Before
    public void openActivity() {
        // Frames, and so the slides' progress, move only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        initSdk();
        await(() -> !InsightsManager.getInstance().getFeatureFlags().isEmpty());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The device's video decoder reports the clip's size.
        String clip = UiUtils.getVideoCachePath(activity, mediaUrl + "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    StoryDialog open(String storyId) {
        InsightsManager.setupPush(activity, storyId, null);
        frames(() -> ShadowDialog.getLatestDialog() instanceof StoryDialog && ShadowDialog.getLatestDialog().isShowing());
        return (StoryDialog) ShadowDialog.getLatestDialog();
    }

    /** Advances the clock a frame at a time until the condition holds (media and the backend answer meanwhile). */
    static void frames(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try { Thread.sleep(2); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    JSONObject tracked(String slideId, String actionType) {
        await(() -> backend.received("track-action").stream().anyMatch(b -> b.optString("slideId").equals(slideId) && b.optString("actionType").equals(actionType)));
        return backend.received("track-action").stream().filter(b -> b.optString("slideId").equals(slideId) && b.optString("actionType").equals(actionType)).findFirst().get();
    }

    Integer lastSeen(String storyId) {
        StoryView row = db(d -> d.storyViewDao().findStoryView(storyId));
        return row == null ? null : row.lastViewedSlideIndex;
    }

    static View currentSlide(StoryDialog dialog) {
        RecyclerView pages = (RecyclerView) dialog.pager.getChildAt(0);
        RecyclerView.ViewHolder holder = pages.findViewHolderForAdapterPosition(dialog.pager.getCurrentItem());
        return holder == null ? null : holder.itemView;
    }

    static void touch(View slide, int action, float x, long downTime) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 100, 0);
        ((View) ((android.view.ViewGroup) slide).getChildAt(0)).dispatchTouchEvent(event);
    }

    static void swipe(View slide, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        View target = ((android.view.ViewGroup) slide).getChildAt(0);
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    static void tap(View slide, float x) {
        long down = SystemClock.uptimeMillis();
        touch(slide, MotionEvent.ACTION_DOWN, x, down);
        touch(slide, MotionEvent.ACTION_UP, x, down);
    }

    @Test
    public void slidesPlayInTurnAndEachShownSlideIsTrackedAndKept() throws Exception {
        StoryDialog dialog = open("st1");
        assertEquals(2, dialog.progressBars.getChildCount());
        assertTrue(InsightsManager.getInstance().isSdkActive());
        assertFalse(tracked("sl1", "show").getBoolean("isCompleted"));
        await(() -> Integer.valueOf(0).equals(lastSeen("st1")));

        // Once the image has loaded, its bar fills over the slide's 1000 ms and the next slide follows.
        frames(() -> dialog.progressAnimator != null);
        long loaded = SystemClock.uptimeMillis();
        assertTrue(mediaRequests.containsKey("img.png"));
        frames(() -> dialog.pager.getCurrentItem() == 1);
        assertTrue(SystemClock.uptimeMillis() - loaded >= 1000);
        assertTrue(tracked("sl2", "show").getBoolean("isCompleted"));
        await(() -> Integer.valueOf(1).equals(lastSeen("st1")));

        // The video slide downloads its clip into the story cache and plays it.
        frames(() -> hasVideo(currentSlide(dialog)));
        assertTrue(new File(UiUtils.getVideoCachePath(activity, mediaUrl + "clip.mp4")).exists());

        dialog.close();
        assertFalse(dialog.isShowing());
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    static boolean hasVideo(View v) {
        if (v instanceof VideoTextureView) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (hasVideo(((android.view.ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    static View shownSlide(StoryDialog dialog) {
        frames(() -> currentSlide(dialog) != null && currentSlide(dialog).getWidth() > 0);
        return currentSlide(dialog);
    }

    @Test
    public void tapsMoveBetweenSlidesAndStoriesAndHoldPauses() {
        StoryDialog dialog = open("st1");
        float width = shownSlide(dialog).getWidth();
        tap(shownSlide(dialog), width * 0.75f);
        assertEquals(1, dialog.pager.getCurrentItem());
        tap(shownSlide(dialog), width * 0.25f);
        assertEquals(0, dialog.pager.getCurrentItem());

        // Holding pauses the progress; letting go resumes it.
        long down = SystemClock.uptimeMillis();
        touch(shownSlide(dialog), MotionEvent.ACTION_DOWN, 10, down);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(dialog.progressRunnable == null);
        touch(shownSlide(dialog), MotionEvent.ACTION_UP, 10, down);
        assertTrue(dialog.progressRunnable != null);

        // A swipe to the right opens the next story, one to the left the previous one.
        swipe(shownSlide(dialog), 50, 300);
        assertEquals(1, dialog.storyIndex);
        swipe(shownSlide(dialog), 300, 50);
        assertEquals(0, dialog.storyIndex);

        // Back from the first slide of the first story closes the dialog.
        tap(shownSlide(dialog), width * 0.25f);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ctaRunsItsActionTracksTheClickAndCloses() throws Exception {
        Map<String, String> callback = new HashMap<>();
        InsightsManager.setStoryListener(callback::putAll);
        StoryDialog dialog = open("st2");
        frames(() -> dialog.ctaView != null);
        TextView button = findText(dialog.ctaView, "Get coupon");
        button.performClick();
        assertEquals("X1", callback.get("coupon"));
        assertFalse(dialog.isShowing());
        JSONObject click = tracked("sl3", "click");
        assertEquals("st2", click.getString("storyId"));
        assertEquals("cta1", click.getString("action"));
    }
}
