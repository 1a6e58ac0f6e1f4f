package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.badge.BadgePopup;
import app.coachmark.Coachmark;
import app.media.UiUtils;
import app.tooltip.SpotlightTooltipDialog;

import org.junit.Test;

/** Job 1: steps drawn at an element of the screen, found by the screen's polling. */
public class AnchoredStepsTest extends FlowTestBase {

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void coachmarkCirclesItsElementAndATapRunsTheStepAction() {
        startOnScreen();
        screenWith("coach_target");
        Coachmark coachmark = onScreen(Coachmark.class);
        View target = activity.getWindow().getDecorView().findViewWithTag("coach_target");
        RectF rect = UiUtils.getWindowRect(target);
        assertEquals((int) rect.centerX(), coachmark.data.bounds.centerX());
        assertEquals("c1", coachmark.data.step.stepId);
        await(() -> tracked("show").size() == 1);

        // A tap on the target runs the step's own action.
        tap(coachmark, rect.centerX(), rect.centerY());
        assertFalse(coachmark.isVisible());
        await(() -> count("cart opened") == 1);
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    @Test
    public void badgeSitsOnItsElementUntilItsTimeIsUp() {
        startOnScreen();
        screenWith("badge_target");
        awaitPolling(() -> FlowLauncher.getInstance().currentDisplay instanceof BadgePopup
                && FlowLauncher.getInstance().currentDisplay.isShowing());
        BadgePopup popup = (BadgePopup) FlowLauncher.getInstance().currentDisplay;
        // Centred on the element's top-end corner.
        RectF anchor = UiUtils.getWindowRect(popup.anchorView);
        assertEquals(anchor.right, popup.badge.getX() + popup.badge.getMeasuredWidth() / 2f, 1);
        assertEquals(anchor.top, popup.badge.getY() + popup.badge.getMeasuredHeight() / 2f, 1);
        // dismissAfter is 1 s: the step then closes itself.
        awaitPolling(() -> !popup.isShowing());
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    @Test
    public void tooltipSpotlightAndBannerPointAtTheirElements() {
        startOnScreen();
        for (String type : new String[]{"TOOLTIP", "SPOTLIGHT", "BANNER"}) {
            screenWith(type + "_target");
            SpotlightTooltipDialog.Overlay overlay = onScreen(SpotlightTooltipDialog.Overlay.class);
            RectF target = UiUtils.getWindowRect(activity.getWindow().getDecorView().findViewWithTag(type + "_target"));
            awaitPolling(() -> overlay.content.getHeight() > 0);
            // Below the element (position BOTTOM), past the arrow.
            assertTrue(type, overlay.content.getTop() >= target.bottom);
            // A tap on the backdrop closes the step.
            tap(overlay, 1, overlay.getHeight() - 1);
            assertNull(find(activity.getWindow().getDecorView(), SpotlightTooltipDialog.Overlay.class));
        }
        await(() -> tracked("show").size() == 3);
    }

    @Test
    public void stepWhoseElementMovesIsDismissed() {
        startOnScreen();
        screenWith("TOOLTIP_target");
        onScreen(SpotlightTooltipDialog.Overlay.class);
        activity.getWindow().getDecorView().findViewWithTag("TOOLTIP_target").setTranslationY(300);
        awaitPolling(() -> find(activity.getWindow().getDecorView(), SpotlightTooltipDialog.Overlay.class) == null);
    }
}
