package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.Animation2;
import app.carousel.CarouselLayout;
import app.json.CallbackRegistry;
import app.media.ScreensTestBase;
import app.media.StackedAdView;
import app.media.UiUtils;
import app.media.VideoOverlayView;
import app.storage.StoryView;
import app.story.StoryAdapter;
import app.story.StoryDialog;
import app.story.StoryListView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.imageview.ShapeableImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Embedded widgets (WidgetView) from the init config's widgets: the story strip and a layout-built DEFAULT widget. */
public class WidgetViewTest extends ScreensTestBase {
    FragmentActivity activity;
    List<int[]> sizes = new ArrayList<>();

    @Before
    public void openActivity() {
        WidgetView.shownWidgetIds.clear();
        initSdk();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String clip = UiUtils.getCachedVideoPath(activity, mediaUrl + "clip.mp4");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
    }

    WidgetView widget(String elementId) {
        WidgetView view = new WidgetView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        view.setPlotlineWidgetListener((w, h) -> sizes.add(new int[]{w, h}));
        view.setElementId(elementId);
        return view;
    }

    @Test
    public void storyStripPutsFavouritesThenUnseenThenSeenAndOpensTheTappedStory() throws Exception {
        StoryView seen = new StoryView();
        seen.storyId = "st1";
        seen.lastViewedSlideIndex = 1;
        seen.lastUpdated = 1L;
        db(d -> { d.storyViewDao().saveAll(seen); return null; });

        WidgetView view = widget("stories_home");
        await(() -> view.getChildCount() == 1 && view.getChildAt(0) instanceof StoryListView
                && ((StoryAdapter) ((RecyclerView) view.getChildAt(0)).getAdapter()).indexById.containsKey("st1"));
        StoryAdapter adapter = (StoryAdapter) ((RecyclerView) view.getChildAt(0)).getAdapter();
        assertEquals("st2", adapter.stories.get(0).storyId);
        assertEquals("st3", adapter.stories.get(1).storyId);
        assertEquals("st1", adapter.stories.get(2).storyId);
        await(() -> !sizes.isEmpty());
        assertTrue(sizes.get(0)[1] > 0);

        RecyclerView strip = (RecyclerView) view.getChildAt(0);
        await(() -> strip.findViewHolderForAdapterPosition(1) != null);
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof StoryDialog);
        await(() -> !backend.received("track-action").isEmpty());
        assertEquals("st3", backend.received("track-action").get(0).getString("storyId"));
    }

    @Test
    public void defaultWidgetIsBuiltFromItsLayoutAndReportsItsSizeShowAndClicks() throws Exception {
        InsightsManager.processUserAttributes(new JSONObject().put("name", "Asha"));
        await(() -> db(d -> d.attributeDao().getAttribute("name")) != null);

        WidgetView view = widget("banner_home");
        await(() -> view.getChildCount() == 1 && !sizes.isEmpty());
        assertTrue(sizes.get(0)[0] > 0 && sizes.get(0)[1] > 0);
        MaterialCardView card = (MaterialCardView) view.getChildAt(0);
        ViewGroup items = (ViewGroup) card.getChildAt(0);
        assertEquals("Hello Asha", ((TextView) items.getChildAt(0)).getText().toString());
        assertTrue(items.getChildAt(2) instanceof ImageView);
        assertTrue(items.getChildAt(3) instanceof ShapeableImageView);
        assertTrue(items.getChildAt(4) instanceof Animation2);
        assertEquals(2, ((ViewGroup) ((ViewGroup) items.getChildAt(5)).getChildAt(0)).getChildCount());
        assertTrue(items.getChildAt(6) instanceof HorizontalScrollView);
        assertTrue(items.getChildAt(8) instanceof VideoOverlayView);
        CarouselLayout carousel = (CarouselLayout) items.getChildAt(9);
        assertEquals(3, carousel.pages.size());
        assertEquals(View.VISIBLE, carousel.pages.get(1).getVisibility());
        assertTrue(mediaRequests.get("img.png") > 0);

        // The reward shows its front until the reward callback arrives.
        StackedAdView reward = (StackedAdView) items.getChildAt(7);
        await(() -> reward.getChildCount() == 1);
        assertEquals("Scratch", ((TextView) reward.getChildAt(0)).getText().toString());
        CallbackRegistry.getInstance().notifyReward("r1");
        await(() -> "You won".equals(((TextView) reward.getChildAt(0)).getText().toString()));

        JSONObject show = backend.received("track-action").get(0);
        assertEquals("w2", show.getString("flowId"));
        assertEquals("show", show.getString("actionType"));

        items.getChildAt(1).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.test/offer", opened.getDataString());
        await(() -> backend.received("track-action").size() == 2);
        assertEquals("click", backend.received("track-action").get(1).getString("actionType"));
        assertNotNull(backend.received("track-action").get(1).optString("stepId"));
    }

    @Test
    public void reRenderedWidgetKeepsOneAttributeListener() throws Exception {
        WidgetView view = widget("banner_home");
        await(() -> view.getChildCount() == 1 && InsightsManager.getInstance().getWidgets().size() == 1);

        view.onRefresh();
        await(() -> view.getChildCount() == 1);
        assertEquals(1, InsightsManager.getInstance().getWidgets().size());
    }
}
