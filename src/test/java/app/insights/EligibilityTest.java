package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** Job 6: trigger events, local rules, fetchEligibleContent; decision flows. */
public class EligibilityTest extends SdkTestBase {

    @Test
    public void studyIsAskedForOnlyOnceItsEventRuleHolds() throws Exception {
        initSdk();
        for (int i = 1; i <= 2; i++) {
            InsightsManager.logEvent("purchase", null);
            final int n = i;
            await(() -> count("purchase") == n);
        }
        // The rule asks for three purchases: two give no request.
        assertTrue(backend.received("eligible-content").isEmpty());
        InsightsManager.logEvent("purchase", new JSONObject().put("amount", "20"));
        await(() -> !backend.received("eligible-content").isEmpty());
        JSONObject asked = backend.received("eligible-content").get(0);
        assertEquals("purchase", asked.getString("triggerEvent"));
        assertEquals("s1", asked.getJSONArray("studyIds").getString(0));
        assertEquals("20", asked.getJSONObject("properties").getString("amount"));
        assertEquals(0, asked.getJSONArray("flowIds").length());
        // The force-show hold is released once the backend answers.
        await(() -> !InsightsManager.getInstance().forceShow);
    }

    @Test
    public void compositeEventIsRecordedWhenItsPropertyConditionHolds() throws Exception {
        initSdk();
        InsightsManager.logEvent("purchase", new JSONObject().put("amount", "99"));
        await(() -> count("purchase") == 1);
        InsightsManager.logEvent("purchase", new JSONObject().put("amount", "120"));
        await(() -> count("purchase") == 2 && count("big purchase") == 1);
    }

    @Test
    public void journeyTriggerAsksForTheJourney() throws Exception {
        initSdk();
        InsightsManager.logEvent("journey start", null);
        await(() -> !backend.received("eligible-content").isEmpty());
        assertEquals("j1", backend.received("eligible-content").get(0).getJSONArray("journeyIds").getString(0));
    }

    @Test
    public void decisionFlowsAreDecidedByTheirRules() throws Exception {
        initSdk();
        assertEquals(600, InsightsManager.getInstance().getUserSession().intervalSeconds);
        assertEquals(2, InsightsManager.getInstance().getUserSession().flows.size());
        InsightsManager.getInstance().getUserSession().runPending();
        await(() -> backend.received("track-action").size() == 1);
        JSONObject decision = backend.received("track-action").get(0);
        assertEquals("f1", decision.getString("flowId"));
        assertEquals("decision", decision.getString("actionType"));
        assertEquals("yes", decision.getString("action"));
        assertEquals("j1", decision.getString("journeyId"));
        // f2 fails its rule and only reports "yes": it stays queued until it passes.
        assertEquals(1, InsightsManager.getInstance().getUserSession().flows.size());
        InsightsManager.processUserAttributes(new JSONObject().put("plan", "basic"));
        await(() -> db(d -> d.attributeDao().getAttribute("plan")) != null);
        InsightsManager.getInstance().getUserSession().runPending();
        await(() -> backend.received("track-action").size() == 2);
        assertEquals("f2", backend.received("track-action").get(1).getString("flowId"));
        assertTrue(InsightsManager.getInstance().getUserSession().flows.isEmpty());
        assertFalse(InsightsManager.getInstance().getUserSession().executor.isShutdown());
    }
}
