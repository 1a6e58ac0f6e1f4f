package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import app.bottomsheet.BottomSheetPopup;
import app.media.StackedAdView;
import app.modal.ModalDialog;

import org.json.JSONObject;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: step actions that reach beyond the step, and journeys that move on with nextFlow. */
public class StepActionsTest extends FlowTestBase {

    @Test
    public void rewardFlipsTheStepsCardAndIsTrackedWithItsPayload() throws Exception {
        startOnScreen();
        InsightsManager.logEvent("claim reward", null);
        ModalDialog modal = dialog(ModalDialog.class);
        StackedAdView card = find(modal.getWindow().getDecorView(), StackedAdView.class);
        awaitPolling(() -> card.getChildCount() == 1);
        click(card, "Scratch");
        awaitPolling(() -> find(card, TextView.class) != null && "You won 5 coins".equals(find(card, TextView.class).getText().toString()));
        assertTrue(modal.isShowing());
        await(() -> tracked("click").size() == 1);
        JSONObject click = tracked("click").get(0);
        assertEquals("coins-5", click.getString("userRewardId"));
        assertEquals("{\"coins\":5}", click.getString("actionProperties"));
    }

    @Test
    public void launchCampaignShowsTheLaunchedFlow() throws Exception {
        startOnScreen();
        InsightsManager.logEvent("see offers", null);
        click(dialog(ModalDialog.class).getWindow().getDecorView(), "See offer");
        BottomSheetPopup offer = dialog(BottomSheetPopup.class);
        assertEquals("o1", offer.step.stepId);
        await(() -> tracked("show").size() == 2);
        assertEquals("fOffer", tracked("show").get(1).getString("flowId"));
    }

    @Test
    public void skipJumpsToItsStepWhichThenWaitsForItsTrigger() {
        startOnScreen();
        InsightsManager.logEvent("start tour", null);
        ModalDialog first = dialog(ModalDialog.class);
        click(first.getWindow().getDecorView(), "Skip");
        // Two seconds of polling, on the clock and for the worker threads: nothing else opens.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(20);
        }
        assertEquals(first, ShadowDialog.getLatestDialog());
        assertEquals("w3", InsightsManager.getInstance().getCampaignStore().getActiveStep().stepId);
        InsightsManager.logEvent("cart viewed", null);
        assertEquals("w3", dialog(BottomSheetPopup.class).step.stepId);
    }

    @Test
    public void journeyMovesOnWithEachNextFlow() throws Exception {
        startOnScreen();
        InsightsManager.logEvent("join club", null);
        // The journey's answer names its first flow, which then waits for its own trigger.
        await(() -> InsightsManager.getInstance().getCampaignStore().getFlow("fJ1") != null);
        InsightsManager.logEvent("order placed", null);
        ModalDialog welcome = dialog(ModalDialog.class);
        assertEquals("jm1", welcome.step.stepId);
        JSONObject asked = backend.received("eligible-content").get(1);
        assertEquals("fJ1", asked.getJSONArray("journeyFlowIds").getJSONObject(0).getString("flowId"));
        await(() -> tracked("show").size() == 1);
        assertEquals("j1", tracked("show").get(0).getString("journeyId"));
        // The show's answer names the journey's next flow, a decision the decision task takes on
        // its next tick (every second here).
        await(() -> tracked("decision").size() == 1);
        JSONObject decision = tracked("decision").get(0);
        assertEquals("fJ2", decision.getString("flowId"));
        assertEquals("yes", decision.getString("action"));
        assertEquals("j1", decision.getString("journeyId"));
    }
}
