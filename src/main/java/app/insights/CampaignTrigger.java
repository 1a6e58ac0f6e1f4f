package app.insights;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.storage.RecordEventsTask;

import app.json.DebugLog;
import app.json.MediaDownloader;
import app.json.ViewUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.survey.SurveyBottomSheet;

import app.story2.Campaign;
import app.story2.ElementSelector;
import app.story2.Flow;
import app.story2.InAppCampaign;
import app.story2.StudyCampaign;
import app.story2.SurveyQuestion;
import app.story2.TrackedEvent;

import plotline.sdk.ApiRequests;

import app.executor2.ConditionEvaluator;
import app.executor2.DelayedRunnable;
import app.executor2.EventBatchUploader;
import app.executor2.TaskExecutor;

/**
 * Turns an event into candidate campaigns, checks their eligibility, fetches their content and
 * shows the result.
 */
public class CampaignTrigger {
    /**
     * Unwraps the ContextWrapper chain until an Activity is found. Returns null for null input or
     * for a chain that ends without one.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void triggerEvent(String eventName) {
        triggerEventWithProperties(eventName, null);
    }

    public static void triggerEventWithProperties(String eventName, JSONObject properties) {
        triggerEventInContext(eventName, properties, null);
    }

    /**
     * Properties are filtered through filterLongValues before any use below.
     */
    public static void triggerEventInContext(String eventName, JSONObject eventParameters, Context context) {
        JSONObject validParams = ViewUtils.filterLongValues(eventParameters);
        // When getOptOut returns false the event is only queued and nothing below runs. The
        // campaign path runs only when it returns true.
        if (!InsightsManager.getInstance().getOptOut()) {
            InsightsManager.getInstance().queueEvent(eventName, validParams);
            return;
        }
        InsightsManager sdk = InsightsManager.getInstance();
        // Always holds the event name itself. Names whose conditions pass are added later. The set
        // collapses duplicates.
        Set<String> campaignEvents = new HashSet();
        campaignEvents.add(eventName);
        // Registers the event with its property keys unless in-app is off or the name is in the
        // excluded list.
        if (sdk.getInAppEnabled() && !sdk.getExcludedScreens().contains(eventName)) {
            ArrayList<String> eventKeys = new ArrayList();
            if (validParams != null) {
                Iterator ki = validParams.keys();
                while (ki.hasNext()) {
                    eventKeys.add((String) ki.next());
                }
            }
            ApiRequests.registerEvent(eventName, eventKeys, null, null);
        }
        // Conditions are checked only when properties exist and story data is non-empty. For
        // example, "purchase" plus two passing names gives three entries.
        if (validParams!=null&&sdk.getStoryData().size() > 0) {
            ArrayList<JSONObject> conditions = sdk.getStoryData().get(eventName);
            if (conditions!=null&&conditions.size() > 0) {
                campaignEvents.addAll(ConditionEvaluator.filterPassingNames(conditions, validParams));
            }
        }

        sdk.getCampaignStore().prepareAssets(context, campaignEvents, false);
        String trackingMode = sdk.getCampaignStatus();
        // Events for seen campaign ids are batched. Other events are sent one by one under ALL,
        // and under SELECTED only when their id was dismissed. Properties attach only to the
        // triggering event's own entry.
        if (trackingMode.equals("ALL") || trackingMode.equals("SELECTED") || sdk.getSeenCampaignIds().size() > 0) {
            JSONArray batchEvents = new JSONArray();
            try {
                for (String evt : campaignEvents) {
                    JSONObject eventObject = new JSONObject();
                    eventObject.put("eventName", evt);
                    if (validParams != null && eventName.equals(evt)) {
                        eventObject.put("properties", validParams);
                    }
                    if (sdk.getSeenCampaignIds().contains(evt)) {
                        batchEvents.put(eventObject);
                    } else if (trackingMode.equals("ALL")) {
                        EventBatchUploader.submitEvent(new TrackedEvent(eventObject));
                    } else if (trackingMode.equals("SELECTED") && sdk.getDismissedCampaignIds().contains(evt)) {
                        EventBatchUploader.submitEvent(new TrackedEvent(eventObject));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The batch call is made only when at least one event was collected.
            if (batchEvents.length() > 0) {
                ApiRequests.sendBatchedEvents(batchEvents, null);
            }
        }
        // Recording runs whatever the tracking mode.
        TaskExecutor.executeTask(new RecordEventsTask(eventName, campaignEvents, validParams));

        // Collect the campaign ids registered for any of the matched events
        Set<String> studyIds = new HashSet();
        for (String evt : campaignEvents) {
            if (sdk.getEventStore().studyIdsByEvent.containsKey(evt)) {
                Set<String> studyIdsForEvent = sdk.getEventStore().studyIdsByEvent.get(evt);
                if (studyIdsForEvent != null) {
                    studyIds.addAll(studyIdsForEvent);
                }
            }
        }
        Set<String> flowIds = new HashSet();
        for (String evt : campaignEvents) {
            if (sdk.getCampaignStore().flowIdsByEvent.containsKey(evt)) {
                Set<String> flowsForEvent = sdk.getCampaignStore().flowIdsByEvent.get(evt);
                if (flowsForEvent != null) {
                    flowIds.addAll(flowsForEvent);
                }
            }
        }

        // Ids listed for an event but missing from the stores are skipped further down.
        Set<String> inAppIds = new HashSet();
        for (String evt : campaignEvents) {
            if (sdk.getSettingsStore().inAppIdsByEvent.containsKey(evt)) {
                Set<String> inAppsForEvent = sdk.getSettingsStore().inAppIdsByEvent.get(evt);
                if (inAppsForEvent != null) {
                    inAppIds.addAll(inAppsForEvent);
                }
            }
        }
        // Candidates are added in order: flows, then studies, then in-apps.
        List<Campaign> campaignEligibilityCheck = new ArrayList<>();
        if (flowIds.size() > 0) {
            for (String flowId : flowIds) {
                Flow flow = sdk.getCampaignStore().flowsById.get(flowId);
                // Flows with a client element id or a valid element selector are left out of this
                // check.
                if (flow != null && flow.clientElementId.isEmpty() && !ElementSelector.isValid(flow.elementSelector)) {
                    campaignEligibilityCheck.add(flow);
                }
            }
        }
        if (studyIds.size() > 0) {
            for (String studyId : studyIds) {
                StudyCampaign study = sdk.getEventStore().studiesById.get(studyId);
                if (study != null) {
                    campaignEligibilityCheck.add(study);
                }
            }
        }
        if (inAppIds.size() > 0) {
            for (String inAppId : inAppIds) {
                InAppCampaign inApp = sdk.getSettingsStore().inAppCampaignsById.get(inAppId);
                if (inApp != null) {
                    campaignEligibilityCheck.add(inApp);
                }
            }
        }
        evaluateCampaigns(campaignEligibilityCheck, eventName, campaignEvents, validParams, context);
    }

    /**
     * An empty list dispatches nothing. The callback shows campaigns only when some pass, and
     * never with forceShow.
     */
    public static void evaluateCampaigns(List<Campaign> campaignEligibilityCheck, String eventName, Set<String> campaignEvents, JSONObject properties, Context eventContext) {
        if (campaignEligibilityCheck.size() > 0) {
            DebugLog.log("Eligibility check start with " + campaignEligibilityCheck.size() + " campaigns");
            Campaign.dispatch(campaignEligibilityCheck, (eligibleCampaigns, visitorId) -> {
                if (eligibleCampaigns.size() != 0) {
                    try {
                        DebugLog.log("Campaign Trigger start with "+ eligibleCampaigns.size() + " campaigns");
                        showCampaigns(eligibleCampaigns, eventName, campaignEvents, properties, eventContext, false);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing for an empty list, or while isSdkActive is true unless forceShow (a campaign
     * launched from the step on screen).
     */
    public static void showCampaigns(List<Campaign> campaigns, String eventName, Set<String> campaignEvents, JSONObject properties, Context eventContext, boolean forceShow) {
        if (!campaigns.isEmpty() && (forceShow || !InsightsManager.getInstance().isSdkActive())) {
            // Past the session limit only campaigns marked to ignore the frequency cap remain. If
            // none remain, the method returns before any timer starts.
            if (InsightsManager.getInstance().isSessionLimitReached()) {
                DebugLog.log("Exceeded Session Campaign Limit");
                List<Campaign> filteredCampaigns = new ArrayList<>();
                for (Campaign c : campaigns) {
                    if (c.shouldIgnoreFreqCap) {
                        filteredCampaigns.add(c);
                    }
                }
                campaigns = filteredCampaigns;
            }
            if (campaigns.isEmpty()) {
                return;
            }

            // Timers start before the fetch. pauseTimer and endTimer read them once the response
            // arrives.
            ViewUtils.startTimers(campaigns);
            ViewUtils.dispatchFirstTrigger(campaigns);

            ApiRequests.fetchEligibleContent(campaigns, eventName, properties, resp -> {
                try {
                    String campaignType;
                    String journeyFlowIds = null;
                    JSONObject campaignData = resp.getJSONObject("data");
                    campaignType = campaignData.getString("campaignType");
                    DebugLog.log("Campaign trigger response received with " + campaignType);
                    // One control-group event is sent for each journey or flow id in these lists.
                    if (campaignData.has("newJourneysNotEntered")) {
                        JSONArray jArray = campaignData.getJSONArray("newJourneysNotEntered");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = new JSONObject();
                            jObj.put("journeyId", jArray.getString(i));
                            ViewUtils.sendEvent("Plotline Control Group Assigned", jObj, null);
                        }
                    }
                    if (campaignData.has("newFlowsNotShown")) {
                        JSONArray jArray = campaignData.getJSONArray("newFlowsNotShown");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = new JSONObject();
                            jObj.put("flowId", jArray.getString(i));
                            ViewUtils.sendEvent("Plotline Control Group Assigned", jObj, null);
                        }
                    }
                    switch (campaignType) {
                        // Only the next flow of the journey is stored and the journey is marked
                        // shown. Nothing is displayed in this branch.
                        case "JOURNEY":
                            JSONObject journeyData = campaignData.getJSONObject("journeyData");
                            JSONObject firstFlow = journeyData.getJSONObject("nextFlow");
                            String journeyId = firstFlow.getString("journeyId");
                            InsightsManager.getInstance().getSettingsStore().markJourneyShown(journeyId);
                            JSONArray flows = new JSONArray();
                            flows.put(firstFlow);
                            InsightsManager.getInstance().getCampaignStore().addJourneyFlows(flows);
                            break;
                        case "FLOW":
                            JSONObject flowData = campaignData.getJSONObject("flowData");
                            String flowId = flowData.getString("flowId");
                            ViewUtils.pauseTimer(flowId);
                            // A flow that belongs to a journey first drops that journey's stored
                            // flows, then its own steps are added.
                            if (flowData.has("journeyId")) {
                                journeyFlowIds = flowData.getString("journeyId");
                                InsightsManager.getInstance().getCampaignStore().removeJourneyFlows(flowId);
                            }
                            JSONArray flowSteps = flowData.getJSONArray("flowSteps");
                            InsightsManager.getInstance().getCampaignStore().addFlowSteps(flowId, journeyFlowIds, flowSteps);
                            // Passes forceShow through, unlike the prepareAssets call made when
                            // the event fires.
                            InsightsManager.getInstance().getCampaignStore().prepareAssets(eventContext, campaignEvents, forceShow);
                            if (flowData.has("labels")) {
                                Flow targetCampaign = InsightsManager.getInstance().getCampaignStore().flowsById.get(flowId);
                                if (targetCampaign != null) {
                                    targetCampaign.legacyPayload = flowData.getJSONObject("labels");
                                }
                            }
                            break;
                        case "STUDY":
                            JSONObject studyData = campaignData.getJSONObject("studyData");
                            String studyId = studyData.getString("studyId");
                            ViewUtils.pauseTimer(studyId);
                            // A missing required key throws JSONException, and the whole response
                            // is dropped by the catch below.
                            Boolean showThankYou = studyData.getBoolean("showThankYouScreen");
                            // Default text, used only when the thank-you screen is off.
                            String thankYouScreenText = "Thanks for your input!";
                            if (showThankYou.booleanValue()) {
                                thankYouScreenText = studyData.getString("thankYouScreenText");
                            }
                            List<SurveyQuestion> surveyQuestions = SurveyQuestion.parseQuestions(studyData.getJSONArray("questions"));
                            // A study with no parsed questions shows nothing.
                            if (surveyQuestions.size() == 0) {
                                break;
                            } else {
                                Boolean hidePlotline;
                                Integer showDelay = studyData.getInt("delay");
                                // Defaults to false when the key is absent.
                                if (studyData.has("hidePlotline") && studyData.getBoolean("hidePlotline")) {
                                    hidePlotline = true;
                                } else {
                                    hidePlotline = false;
                                }
                                if (studyData.has("labels")) {
                                    StudyCampaign targetCampaign = InsightsManager.getInstance().getEventStore().studiesById.get(studyId);
                                    if (targetCampaign != null) {
                                        targetCampaign.legacyPayload = studyData.getJSONObject("labels");
                                    }
                                }
                                // Effectively final copy, because the lambda cannot capture the
                                // reassigned variable.
                                String thankYouText = thankYouScreenText;
                                TaskExecutor.executeTask(new DelayedRunnable(() -> {
                                    // The activity is resolved again after the delay. Showing is
                                    // skipped if none is started or resumed, or if the SDK became
                                    // active meanwhile.
                                    Activity currentActivity = findResumedActivity(eventContext);
                                    if (currentActivity != null && !InsightsManager.getInstance().isSdkActive()) {
                                        // Counted toward the session limit before showing, even if
                                        // building the sheet later throws.
                                        InsightsManager.getInstance().incrementSessionCount();
                                        try {
                                            FlowLauncher.getInstance().dismissLoadingDialog();
                                            SurveyBottomSheet sheet = SurveyBottomSheet.newInstance(currentActivity, studyId, surveyQuestions, showThankYou, thankYouText, hidePlotline);
                                            InsightsManager.getInstance().setForceShow(true);
                                            // Show the survey once its media has been prepared
                                            MediaDownloader.prepareSurveyAssets(currentActivity, surveyQuestions, () -> {
                                                try {
                                                    sheet.show();
                                                    JSONObject legacyProps = null;
                                                    // The labels are read at show time, so they reflect
                                                    // whatever was stored when the media finished.
                                                    StudyCampaign studyCampaign = InsightsManager.getInstance().getEventStore().studiesById.get(studyId);
                                                    if (studyCampaign != null) {
                                                        legacyProps = studyCampaign.legacyPayload;
                                                    }
                                                    JSONObject props = new JSONObject();
                                                    props.put("studyId", studyId);
                                                    // first is reported as apiTime and second as
                                                    // loadTime. A null timer or a null part is omitted.
                                                    Pair times = ViewUtils.endTimer(studyId);
                                                    if (times != null) {
                                                        if (times.first != null) {
                                                            props.put("apiTime", times.first);
                                                        }
                                                        if (times.second != null) {
                                                            props.put("loadTime", times.second);
                                                        }
                                                    }
                                                    ViewUtils.sendEvent("Plotline Study Shown", props, legacyProps);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                        } catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }, showDelay));
                                break;
                            }
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Without an event context it falls back to the SDK's current activity. An activity that is
     * not a FragmentActivity is returned without a lifecycle check.
     */
    public static Activity findResumedActivity(Context eventContext) {
        Activity activity = null;
        if (eventContext != null) {
            activity = findActivity(eventContext);
        } else {
            activity = findActivity(InsightsManager.getInstance().getCurrentActivity());
        }
        if (activity == null) {
            return null;
        }
        // Only a started or resumed activity can host the survey
        if (activity instanceof FragmentActivity) {
            FragmentActivity fragmentActivity = (FragmentActivity) activity;
            if (fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED
                    && fragmentActivity.getLifecycle().getCurrentState() != Lifecycle.State.STARTED) {
                return null;
            }
        }
        return activity;
    }
}
