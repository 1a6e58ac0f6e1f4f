package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ImageView;

import app.bottomsheet.BottomSheetPopup;
import app.fullpage.FullPageDialog;
import app.media.DraggableDialog;
import app.media.SlidePanelDialog;
import app.modal.ModalDialog;

import com.google.android.material.card.MaterialCardView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import so.plotline.insights.FlowViews.FullPageDialog.FlowActivity;

/** Job 2: screen steps, each opened by its flow's trigger event; their step actions. */
public class ScreenStepsTest extends FlowTestBase {

    @Test
    public void modalShowsAndItsEndButtonEndsTheFlow() throws Exception {
        startOnScreen();
        InsightsManager.logEvent("open MODAL", null);
        ModalDialog modal = dialog(ModalDialog.class);
        assertEquals("m1", modal.step.stepId);
        await(() -> tracked("show").size() == 1 && count("Plotline Flow Shown") == 1);
        JSONObject show = tracked("show").get(0);
        assertEquals("fModal", show.getString("flowId"));
        assertFalse(show.getBoolean("isCompleted"));

        click(modal.getWindow().getDecorView(), "Done");
        assertFalse(modal.isShowing());
        await(() -> tracked("click").size() == 1 && count("Plotline Flow Action") == 1);
        JSONObject click = tracked("click").get(0);
        assertEquals("m1", click.getString("stepId"));
        assertEquals("btn-done", click.getString("action"));
        assertTrue(click.getBoolean("isCompleted"));
        // END drops the flow's other step and releases the screen.
        assertNull(InsightsManager.getInstance().getCampaignStore().getActiveStep());
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    @Test
    public void bottomSheetClosesFromItsCloseButtonWithoutAClick() {
        startOnScreen();
        InsightsManager.logEvent("open BOTTOMSHEET", null);
        BottomSheetPopup sheet = dialog(BottomSheetPopup.class);
        ImageView close = find(find(sheet.getWindow().getDecorView(), MaterialCardView.class).getChildAt(1), ImageView.class);
        ((android.view.View) close.getParent()).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(InsightsManager.getInstance().isSdkActive());
        await(() -> tracked("show").size() == 1);
        assertTrue(tracked("click").isEmpty());
    }

    @Test
    public void fullPageStepsFollowOneAnother() throws Exception {
        startOnScreen();
        InsightsManager.logEvent("open FULLPAGE", null);
        FullPageDialog first = dialog(FullPageDialog.class);
        assertEquals("FULLPAGEMODAL", first.step.stepType);
        click(first.getWindow().getDecorView(), "Next");
        assertFalse(first.isShowing());
        // The next step has no trigger: the screen's polling shows it once the first is gone.
        FullPageDialog second = dialog(FullPageDialog.class);
        assertEquals("p2", second.step.stepId);
        await(() -> tracked("show").size() == 2);
        assertTrue(tracked("show").get(1).getBoolean("isCompleted"));
        assertEquals("btn-next", tracked("click").get(0).getString("action"));

        click(second.getWindow().getDecorView(), "Like");
        await(() -> count("tour liked") == 1);
    }

    @Test
    public void activityStepOpensItsScreenAndRedirects() {
        startOnScreen();
        InsightsManager.logEvent("open ACTIVITY", null);
        awaitPolling(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlowActivity.class.getName(), started.getComponent().getClassName());
        FlowActivity screen = Robolectric.buildActivity(FlowActivity.class, started).setup().get();
        assertTrue(FlowActivity.isOpen());

        click(screen.getWindow().getDecorView(), "My orders");
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, redirect.getAction());
        assertEquals("deliveryapp://orders", redirect.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void floaterPanelShowsItsContentAndHandle() {
        startOnScreen();
        InsightsManager.logEvent("open FLOATER", null);
        SlidePanelDialog panel = dialog(SlidePanelDialog.class);
        assertEquals("fl1", panel.adInfo.stepId);
        assertTrue(panel.handleView instanceof ImageView);
        await(() -> tracked("show").size() == 1);
    }

    /** The downloaded clip of the PIP video step. */
    String pipClip() {
        return app.getFilesDir() + "/DBC6AF5D1.mp4";
    }

    DraggableDialog openPip() {
        startOnScreen();
        // The device's decoder reads the downloaded clip's size.
        ShadowMediaMetadataRetriever.addMetadata(pipClip(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(pipClip(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        InsightsManager.logEvent("open PIPVIDEO", null);
        return dialog(DraggableDialog.class);
    }

    @Test
    public void pipVideoShowsAndItsCloseButtonEndsTheStep() {
        DraggableDialog pip = openPip();
        assertTrue(new java.io.File(pipClip()).exists());
        pip.minimizeButton.performClick();
        assertFalse(pip.isShowing());
        assertFalse(InsightsManager.getInstance().isSdkActive());
    }

    @Test
    public void pipVideoClosedByTheBackKeyReportsTheStepOnce() {
        DraggableDialog pip = openPip();

        // The step's own action (a tracked event) runs once for the dismissal.
        pip.onBackPressed();
        awaitPolling(() -> !pip.isShowing() && count("pip closed") >= 1);
        for (int i = 0; i < 20 && count("pip closed") < 2; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1, count("pip closed"));
    }
}
