package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.animation.Animation2;
import app.carousel.CarouselLayout;
import app.insights.FlowLauncher;
import app.story2.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Rules of the layout renderer (LayoutBuilder) that the screens rest on. */
public class LayoutBuilderTest extends ScreensTestBase {
    FragmentActivity activity;
    List<String> actions = new ArrayList<>();
    FlowLauncher.ActionListener listener = (stepId, targetId, eventType, contentId, contentText, confirm, auto) ->
            actions.add(stepId + "/" + targetId + "/" + eventType + "/" + contentId + "/" + contentText + "/" + confirm);

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void placeholdersTakeTheUserValueOrTheDefaultAndAMissingOneDropsTheTree() throws Exception {
        Step step = step("texts");
        assertNull(LayoutBuilder.createThemedView(activity, step, listener));
        step.customParams = new HashMap<>();
        step.customParams.put("name", "Ravi");
        View view = LayoutBuilder.createThemedView(activity, step, listener);
        assertNotNull(findText(view, "Hi Ravi, 10 points"));
    }

    @Test
    public void webviewPageActionsReachTheListener() throws Exception {
        ViewGroup card = (ViewGroup) LayoutBuilder.createThemedView(activity, step("web"), listener);
        Animation2 web = (Animation2) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
        Animation2.Bridge bridge = (Animation2.Bridge) Shadows.shadowOf(web).getJavascriptInterface("InAppBridge");
        bridge.onAction("go1", "REDIRECT", "https://example.test/web", "ANDROID");
        ShadowLooper.idleMainLooper();
        assertEquals("/go1/REDIRECT/https://example.test/web/ANDROID/true", actions.get(0));
    }

    @Test
    public void carouselAutoScrollsAroundAndFollowsSwipes() throws Exception {
        CarouselLayout carousel = (CarouselLayout) LayoutBuilder.createThemedView(activity, step("carousel"), listener);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(carousel);
        assertEquals(0, carousel.selectedIndex);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, carousel.selectedIndex);
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals(0, carousel.selectedIndex);
        assertEquals(View.VISIBLE, carousel.pages.get(0).getVisibility());
        assertEquals(View.INVISIBLE, carousel.pages.get(1).getVisibility());

        long down = SystemClock.uptimeMillis();
        carousel.pageFrame.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 10, 0));
        carousel.pageFrame.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
        carousel.pageFrame.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 20, 10, 0));
        assertEquals(1, carousel.selectedIndex);
    }
}
