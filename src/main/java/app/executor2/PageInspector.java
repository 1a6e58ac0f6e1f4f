/*
 * Polls the current screen on the main thread to find the UI elements that page flows and the
 * active flow step attach to. It starts eligibility checks for flows whose elements are found, and
 * dismisses a shown step whose element has moved or gone. Most passes end by re-posting inspect
 * through scheduleInspect; the push, null, screen-mismatch and detached returns end the loop.
 * shownCampaignIds keeps already-handled records out of later searches, and lastScrollTime, set by
 * the scroll listener, holds searches back until getRetryDelayMs has passed since the last scroll.
 */
package app.executor2;

import app.insights.CampaignTrigger;
import app.insights.InsightsManager;
import app.insights.FlowLauncher;
import app.json.DebugLog;
import app.media.ElementListCallback;
import app.media.FlowRecord;
import app.media.UiUtils;
import app.media.ViewHelper;
import app.story2.Campaign;
import app.story2.CampaignStore;
import app.story2.ElementSelector;
import app.story2.Flow;
import app.story2.Step;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Scans current screen for Flow elements and triggers eligibility checks when visible.
 */
public class PageInspector {
    /**
     * Inspection goes on only while the current screen name equals this value, unless the
     * inspector is detached.
     */
    public String pageName;
    /**
     * Holds FlowRecord.toKey values for handled records. Records whose key is here are left out of
     * later searches until clearShown empties the set.
     */
    public HashSet<String> shownCampaignIds = new HashSet<String>();
    /**
     * When true, the next inspect that passes the early checks removes the scroll listener and
     * stops polling.
     */
    public boolean detached = false;
    public ViewTreeObserver.OnScrollChangedListener scrollListener;
    /**
     * Epoch milliseconds of the last scroll. The starting value 0 never holds back the first
     * search. If getRetryDelayMs returns 500, a scroll at time t allows a search from t+500 on.
     */
    public long lastScrollTime = 0;

    public PageInspector(String pageName) {
        this.pageName = pageName;
        this.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                onScrolled();
            }
        };

        Activity activity = InsightsManager.getInstance().getCurrentActivity();
        // The listener attaches only to the activity current at construction; with no activity,
        // none is attached.
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    private void inspectNow(Context context) {
        inspect(context);
    }

    public void clearShown() {
        try {
            shownCampaignIds.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void inspect(Context context) {
        // When getOptOut returns false, the page is not searched and only the next poll is posted.
        if (!InsightsManager.getInstance().getOptOut())  {
            scheduleInspect(context);
            return;
        }

        String screenName;

        // If push is disabled, polling for this inspector ends with no re-post.
        if (!InsightsManager.getInstance().getPushEnabled()) {
            return;
        }

        screenName = InsightsManager.getInstance().getCurrentScreenName();

        Activity activity = InsightsManager.getInstance().getCurrentActivity();
        List<Fragment> fragments = InsightsManager.getInstance().getVisibleFragments();

        DebugLog.log("Inspect Page: "+screenName);

        // A missing screen name, activity or fragment list ends the loop without a re-post.
        if (screenName == null || activity == null || fragments == null) {
            return;
        }

        // A different screen ends the loop, unless the inspector is detached, in which case
        // control goes on to the cleanup below.
        if (!screenName.equals(pageName) && !detached) {
            return;
        }

        // While getAppInForeground is true, inspection is put off to the next poll.
        if (InsightsManager.getInstance().getAppInForeground()) {
            scheduleInspect(context);
            return;
        }

        // The detached path removes the listener and returns without re-posting, which ends this
        // inspector's polling.
        if (detached) {
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        CampaignStore store = InsightsManager.getInstance().getCampaignStore();
        final List<FlowRecord> flowRecords = new ArrayList<>();

        // Searching runs only when isSdkActive is false and getRetryDelayMs has passed since the
        // last scroll. If the delay has not passed, neither branch runs and an empty record list
        // goes to checkElements.
        if (!InsightsManager.getInstance().isSdkActive() && System.currentTimeMillis() - lastScrollTime >= InsightsManager.getInstance().getRetryDelayMs()) {
            DebugLog.log("Searching for Elements: "+screenName);
            Step activeStep = store.getActiveStep();
            // An active step with no trigger events and nothing to locate refreshes campaigns and
            // polls again instead of searching.
            if (activeStep != null
                    && activeStep.triggerEvents.size() == 0
                    && activeStep.clientElementId.isEmpty()
                    && !ElementSelector.isValid(activeStep.elementSelector)) {
                InsightsManager.getInstance().getCampaignStore().refreshCampaigns(context, null, false);
                scheduleInspect(context);
                return;
            }
            else if (activeStep != null
                    && activeStep.triggerEvents.contains(screenName)
                    && (!activeStep.clientElementId.isEmpty() || ElementSelector.isValid(activeStep.elementSelector))) {
                // An active step triggered on this screen and tied to an element gets a record
                // keyed by its stepId. The record is marked as the active flow so the callback can
                // tell it from campaign records.
                FlowRecord record = new FlowRecord(activeStep.stepId, screenName, activeStep.clientFragmentId, activeStep.clientElementId, activeStep.marginFilter, activeStep.elementSelector);
                record.setActiveFlow(true);
                flowRecords.add(record);
            }

            Set<String> campaigns = new HashSet<>();
            // screenFlowIds maps a screen name to the campaign ids registered for it.
            if (store.screenFlowIds.containsKey(screenName)) {
                campaigns = store.screenFlowIds.get(screenName);
            }

            if (campaigns != null && campaigns.size() > 0) {
                for (String campaignId : campaigns) {
                    Flow flow = store.flowsById.get(campaignId);
                    if (flow == null) {
                        continue;
                    }
                    // A flow with neither an element id nor a valid selector has nothing to search
                    // for.
                    if (flow.clientElementId.isEmpty()
                            && !ElementSelector.isValid(flow.elementSelector)) {
                        continue;
                    }

                    FlowRecord record = new FlowRecord(flow.campaignId,
                            screenName, flow.clientFragmentId, flow.clientElementId, flow.marginFilter, flow.elementSelector);

                    // Ready records are never added to shownCampaignIds after being shown, so
                    // repeat-trigger flows are searched for again on later polls.
                    if (flow.repeatTrigger) {
                        record.setReady(true);
                    }

                    // The key comes from the record, so the check happens only after the record is
                    // built.
                    if (this.shownCampaignIds.contains(record.toKey())) {
                        continue;
                    }

                    flowRecords.add(record);
                }
            }
        } else if (InsightsManager.getInstance().isSdkActive() ) {
            // While a flow display is active, the current step's element is found again so the
            // step can be dismissed if it is out of place.
            Step current = FlowLauncher.getInstance().currentCampaign;

            // Supported step types that are not sticky, or that show a backdrop, must stay at
            // exactly the rect recorded in targetRect.
            if (current != null && Step.SUPPORTED_TYPES.contains(current.stepType) && (!current.isSticky || current.showBackdrop)) {
                ViewHelper.getInstance().getElementChecker().findElement(InsightsManager.getInstance().getCurrentActivity(),
                        current.clientFragmentId,
                        current.clientElementId,
                        current.elementSelector, elementResult -> {
                            try {
                                RectF realRect = FlowLauncher.getInstance().targetRect;
                                RectF currentRect = null;
                                // Without a recorded target rect there is nothing to compare, so
                                // the step is left alone.
                                if (realRect == null) {
                                    return;
                                }
                                if (elementResult != null) {
                                    // The step layout's offsets are applied before the comparison.
                                    currentRect = elementResult.computeRect(current.layout.offsetX, current.layout.offsetY);
                                }
                                // RectF.equals compares all four edges exactly, so any shift, or a
                                // missing element, dismisses the step.
                                if (currentRect == null || !currentRect.equals(realRect)) {
                                    DebugLog.log("FlowStep out of place, dismissing");
                                    if (FlowLauncher.getInstance().currentDisplay.isShowing()) {
                                        FlowLauncher.getInstance().currentDisplay.onAction(current.stepId, null, null,
                                                null, null, true, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        });
            } else if (current != null && (!current.clientElementId.isEmpty() || ElementSelector.isValid(current.elementSelector))) {
                ViewHelper.getInstance().getElementChecker().findElement(InsightsManager.getInstance().getCurrentActivity(),
                        current.clientFragmentId,
                        current.clientElementId,
                        current.elementSelector,
                        elementResult -> {
                            try {
                                RectF rect = null;
                                if (elementResult != null) {
                                    rect = elementResult.computeRect(current.layout.offsetX, current.layout.offsetY);
                                }
                                // The activity for the visibility check is resolved from the
                                // context passed to inspect.
                                if (rect == null || !UiUtils.isRectVisible(CampaignTrigger.findActivity(context), rect, current.marginFilter)) {
                                    DebugLog.log("FlowStep out of place, dismissing");
                                    if (FlowLauncher.getInstance().currentDisplay.isShowing()) {
                                        FlowLauncher.getInstance().currentDisplay.onAction(current.stepId, null, null,
                                                null, null, true, false);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        }

        // While isSdkActive is true, the method only polls again; checkElements is not called.
        if (InsightsManager.getInstance().isSdkActive()) {
            scheduleInspect(context);
            return;
        }

        if (flowRecords.size() > 0) {
            JSONArray elementKeys = new JSONArray();
            for (FlowRecord record : flowRecords) {
                elementKeys.put(record.elementId+","+record.fragmentId);
            }
            DebugLog.log("Inspect Element:"+elementKeys.toString());
        }

        // checkElements is called even with an empty record list. Polling continues from inside
        // its callback through scheduleInspect.
        ViewHelper.getInstance().getElementChecker().checkElements(activity, flowRecords, new ElementListCallback() {
            @Override
            public void onElements(List<FlowRecord> elements) {
                List<Campaign> eligibilityFlows = new ArrayList<>();

                // Allow campaigns with zero triggers to enter eligibility checks
                for (Map.Entry<String, Flow> entry : store.flowsById.entrySet()) {
                    Flow flow = entry.getValue();
                    // Every PAGE flow with no trigger events and a journey id enters the
                    // eligibility check on each pass, whether or not any element was found.
                    if (flow != null
                            && flow.flowType.equals("PAGE")
                            && flow.triggerEvents.size() == 0
                            && flow.journeyId != null) {
                        eligibilityFlows.add(flow);
                    }
                }

                boolean flowStepFound = false;

                for (FlowRecord record : elements) {
                    Flow campaign;
                    // A found active-step record is marked shown and leads to a refresh instead of
                    // an eligibility check.
                    if (record.isActiveFlow()) {
                        flowStepFound = true;
                        PageInspector.this.shownCampaignIds.add(record.toKey());
                    }
                    else {
                        // Other found records look up their flow by flowId; a flow no longer in
                        // the store is skipped.
                        campaign = InsightsManager.getInstance().getCampaignStore().flowsById.get(record.flowId);
                        if (campaign != null) {
                            eligibilityFlows.add(campaign);
                        }
                    }
                }

                // A found active step takes precedence: campaigns are refreshed, and no
                // eligibility check runs on this pass.
                if (flowStepFound) {
                    InsightsManager.getInstance().getCampaignStore().refreshCampaigns(context, null, false);
                } else if (eligibilityFlows.size() > 0) {
                    DebugLog.log("Eligibility check start with "+eligibilityFlows.size()+" campaigns");
                    // Only the first list the dispatch callback receives is used here.
                    Campaign.dispatch(eligibilityFlows, (eligibleInApp, eligibleTooltip) -> {
                        DebugLog.log("Found Eligible campaigns: "+eligibleInApp.size());
                        if (eligibleInApp.size() == 0) {
                            return;
                        }

                        try {
                            List<String> eligibleTooltipIds = new ArrayList<>();
                            for (Campaign camp : (List<Campaign>) eligibleInApp) {
                                // Only FLOW campaigns are collected; their ids are compared with
                                // the found records' flowId.
                                if (camp.campaignType.equals("FLOW")) {
                                    Flow tooltip = InsightsManager.getInstance().getCampaignStore().flowsById.get(camp.campaignId);
                                    if (tooltip != null) {
                                        eligibleTooltipIds.add(tooltip.campaignId);
                                    }
                                }
                            }
                            for (FlowRecord record : elements) {
                                // Found records of eligible flows are marked shown unless they are
                                // ready, so non-repeat flows are not searched for again until
                                // clearShown.
                                if (eligibleTooltipIds.contains(record.flowId) && !record.isReady()) {
                                    PageInspector.this.shownCampaignIds.add(record.toKey());
                                }
                            }
                            // The full eligible list is shown, including campaigns that are not of
                            // type FLOW.
                            CampaignTrigger.showCampaigns(eligibleInApp, null, null, null,
                                    context, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                }
                // The next poll is posted right after dispatch starts, without waiting for the
                // dispatch callback.
                scheduleInspect(context);

                if (elements.size() > 0) {
                    JSONArray elementKeys = new JSONArray();
                    for (FlowRecord record : elements) {
                        elementKeys.put(record.elementId+","+record.fragmentId);
                    }
                    DebugLog.log("Elements Found:"+elementKeys.toString());
                }

            }
        });

    }

    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public void onScrolled() {
        // Only the time is stored; inspect reads it to hold searches back after scrolling.
        lastScrollTime = System.currentTimeMillis();
        DebugLog.log("Scrolled");
    }

    public void scheduleInspect(Context context) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The same context is captured and passed to every later pass.
        mainHandler.postDelayed(() -> inspectNow(context), InsightsManager.getInstance().getPollIntervalMs());
    }
}
