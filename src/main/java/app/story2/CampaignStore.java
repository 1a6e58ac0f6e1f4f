package app.story2;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import app.executor2.DecisionTask;
import app.insights.CampaignTrigger;
import app.insights.FlowLauncher;
import app.insights.InsightsManager;
import plotline.sdk.ApiRequests;

/**
 * The flows known from init and from replies, indexed by trigger event (element-anchored ones also
 * by screen), and the steps of the flow being shown. proxyUserId/flowId hold that flow's id and
 * userId/storyId its journey's id, as the trackers read them.
 */
public class CampaignStore {
    public Map<String, Flow> flowsById = new HashMap<>();
    public Map<String, Set<String>> flowIdsByEvent = new HashMap<>();
    public Map<String, Set<String>> screenFlowIds = new HashMap<>();
    public Map<String, Campaign> campaigns = new HashMap<>();
    public List<Step> steps = new ArrayList<>();
    public int stepIndex = 0;
    public String proxyUserId;
    public String userId;
    public String flowId;
    public String storyId;

    public void clear() {
        flowsById.clear();
        flowIdsByEvent.clear();
        screenFlowIds.clear();
        campaigns.clear();
    }

    /**
     * Entries without a flowId are skipped; decision flows are also queued on the user session.
     */
    public void saveFlows(JSONArray flows) {
        for (int i = 0; i < flows.length(); i++) {
            try {
                Flow flow = new Flow(flows.getJSONObject(i));
                if (flow.campaignId.isEmpty() || flow.flowType == null) continue;
                flowsById.put(flow.campaignId, flow);
                campaigns.put(flow.campaignId, flow);
                boolean anchored = !flow.clientElementId.isEmpty() || ElementSelector.isValid(flow.elementSelector);
                for (String event : flow.triggerEvents) {
                    Map<String, Set<String>> index = anchored ? screenFlowIds : flowIdsByEvent;
                    if (!index.containsKey(event)) index.put(event, new HashSet<>());
                    index.get(event).add(flow.campaignId);
                }
                DecisionTask.scheduleIfDecision(flow);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** A next flow named by a trackAction reply. */
    public void addCampaigns(JSONArray flows) { saveFlows(flows); }

    /** The next flow of an entered journey. */
    public void addJourneyFlows(JSONArray flows) { saveFlows(flows); }

    /**
     * A journey's flow is dropped from the indexes once its steps are fetched.
     */
    public void removeJourneyFlows(String flowId) {
        Flow flow = flowsById.get(flowId);
        if (flow == null || flow.journeyId == null) return;
        flowsById.remove(flowId);
        campaigns.remove(flowId);
        for (Set<String> ids : flowIdsByEvent.values()) ids.remove(flowId);
        for (Set<String> ids : screenFlowIds.values()) ids.remove(flowId);
    }

    public void addFlowSteps(String flowId, String journeyId, JSONArray flowSteps) {
        steps = new ArrayList<>();
        for (int i = 0; i < flowSteps.length(); i++) {
            try {
                steps.add(new Step(flowSteps.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        stepIndex = 0;
        proxyUserId = this.flowId = flowId;
        userId = storyId = journeyId;
    }

    public Flow getFlow(String flowId) { return flowsById.get(flowId); }

    public Step getActiveStep() { return stepIndex < steps.size() ? steps.get(stepIndex) : null; }

    /**
     * Shows the active step when one of events triggers it, it has no trigger, or forceShow (a
     * launched campaign); events is null for a screen's poll. Steps anchored to an element are
     * left to the screen's PageInspector, which calls refreshCampaigns once the element is found.
     */
    public void prepareAssets(Context context, Set<String> events, boolean forceShow) {
        Step step = getActiveStep();
        if (step == null || !step.clientElementId.isEmpty() || ElementSelector.isValid(step.elementSelector)) return;
        boolean triggered = forceShow || step.triggerEvents.isEmpty();
        for (String event : events != null ? events : new HashSet<String>()) triggered |= step.triggerEvents.contains(event);
        if (triggered) refreshCampaigns(context, events, forceShow);
    }

    /**
     * Shows the active step now; forceShow lets it replace what the SDK shows.
     */
    public void refreshCampaigns(Context context, Set<String> events, boolean forceShow) {
        Step step = getActiveStep();
        Activity activity = CampaignTrigger.findResumedActivity(context);
        if (step == null || activity == null) return;
        if (forceShow) InsightsManager.getInstance().setForceShow(false);
        final String shownFlowId = flowId, journeyId = storyId;
        FlowLauncher.showCampaign(activity, step, new FlowLauncher.FlowCallback() {
            @Override
            public void onFinish(String stepId) { steps = new ArrayList<>(); }

            @Override
            public void onSkip(String stepId, String target) { moveTo(target, 0); }

            /** The step is on screen: its show is tracked, the last step's as completing the flow. */
            @Override
            public void onDone(String stepId) {
                ApiRequests.trackFlowEvent(shownFlowId, stepId, journeyId, "show", "", stepIndex == steps.size() - 1, null, step.userRewardId);
                moveTo(stepId, 1);
            }
        });
    }

    private void moveTo(String stepId, int offset) {
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).stepId.equals(stepId)) stepIndex = i + offset;
        }
    }
}
