package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.story2.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 9: host listeners, queued host actions and reset. */
public class CallbacksResetTest extends SdkTestBase {

    @Test
    public void eventListenerHearsSdkEvents() {
        List<String> heard = new ArrayList<>();
        InsightsManager.setEventListener((name, props) -> { if (props.has("deviceId")) heard.add(name); });
        initSdk();
        await(() -> heard.contains("Plotline Feature Flags Updated"));
    }

    @Test
    public void storyListenerGetsTheCallbackActionOfAFlowStep() throws Exception {
        initSdk();
        List<HashMap<String, String>> calls = new ArrayList<>();
        InsightsManager.setStoryListener(calls::add);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Step step = new Step();
        step.stepId = "st1";
        step.stepType = "ACTIVITY";
        FlowLauncher.Displayable[] shown = new FlowLauncher.Displayable[1];
        FlowLauncher.startDisplay(activity, step, null, (d, audio, vibrator) -> shown[0] = d);
        shown[0].onAction("st1", "b1", "CALLBACK", "{\"screen\":\"offers\"}", "ANDROID", false, false);
        assertEquals("offers", calls.get(0).get("screen"));
        await(() -> backend.received("track-action").stream().anyMatch(b -> b.optString("actionType").equals("click")));
    }

    @Test
    public void hostActionsWaitForTheFlagSync() {
        int[] runs = new int[1];
        InsightsManager.queueInAppAction(() -> runs[0]++);
        await(() -> InsightsManager.getInstance().getPendingActions().size() == 1);
        assertEquals(0, runs[0]);
        initSdk();
        await(() -> runs[0] == 1);
        InsightsManager.queueInAppAction(() -> runs[0]++);
        await(() -> runs[0] == 2);
    }

    @Test
    public void resetStopsTheSdkUntilTheNextInit() throws Exception {
        initSdk();
        await(() -> db(d -> d.widgetDataDao().findByClientElementId("home_banner")) != null);
        InsightsManager.resetSdk();
        await(() -> db(d -> d.widgetDataDao().findByClientElementId("home_banner")) == null);
        assertFalse(InsightsManager.getInstance().getOptOut());
        assertTrue(InsightsManager.getInstance().getUserSession().executor.isShutdown());
        assertTrue(InsightsManager.getInstance().getNotificationManager().executor.isShutdown());
        InsightsManager.logEvent("after reset", new JSONObject());
        assertTrue(InsightsManager.getInstance().getEventBuffer().stream().anyMatch(p -> p.first.equals("after reset")));
    }
}
