/*
 * Holds DECISION flows that await a decision and re-checks them on a fixed schedule. A one-thread
 * scheduled executor calls tick every intervalSeconds. runPending copies the pending list under
 * the lock and hands the copy to Campaign.dispatch, whose callback dispatchDecisions reports each
 * outcome through ApiRequests.trackFlow and removes decided flows. The static helpers act through
 * the user session object from InsightsManager instead of through an instance.
 */
package app.executor2;

import app.insights.InsightsManager;
import app.json.DebugLog;
import app.story2.Campaign;
import app.story2.Flow;
import plotline.sdk.ApiRequests;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DecisionTask {
    public final ScheduledExecutorService executor;
    public final int intervalSeconds;
    public final ReentrantLock lock = new ReentrantLock();
    /**
     * The lock guards copies, additions and removals of this list.
     */
    public List<Campaign> flows = new ArrayList<Campaign>();

    public DecisionTask(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        this.executor = Executors.newScheduledThreadPool(1);
        DebugLog.log("DecisionTask initialized with intervalTime:"+intervalSeconds);
        // Scheduling starts in the constructor, so the first tick runs intervalSeconds after
        // construction.
        startScheduler();
    }

    /**
     * Campaign.dispatch passes the eligible and ineligible lists as raw lists, which are cast to
     * Campaign here.
     */
    private void dispatchDecisions(List yesEligible, List noEligible) {
        for (Campaign campaign : (List<Campaign>) yesEligible) {
            // A yes result removes the flow even when the store has no Flow for it, but tracking
            // needs that Flow for its journeyId.
            removeFlow(campaign);
            Flow flow = InsightsManager.getInstance().getCampaignStore().flowsById.get(campaign.campaignId);
            if (flow != null) {
                ApiRequests.trackFlow(campaign.campaignId, null, flow.journeyId, "decision",
                        "yes", Boolean.FALSE, null);
            }
        }

        for (Campaign campaign : (List<Campaign>) noEligible) {
            Flow flow = InsightsManager.getInstance().getCampaignStore().flowsById.get(campaign.campaignId);
            // Flows marked shouldSendOnlyTrue, and flows missing from the store, stay pending and
            // are checked again on the next tick.
            if (flow == null || flow.shouldSendOnlyTrue) {
                continue;
            }
            removeFlow(campaign);
            ApiRequests.trackFlow(campaign.campaignId, null, flow.journeyId,
                    "decision", "no", Boolean.FALSE, null);
        }
    }

    static public void scheduleIfDecision(Flow flow) {

        // Without a user session, nothing is scheduled.
        if (InsightsManager.getInstance().getUserSession() == null) {
            return;
        }

        if (flow.flowType != null && flow.flowType.equals("DECISION")) {
            InsightsManager.getInstance().getUserSession().addFlow(flow);
        }
    }

    static public void shutdownStatic() {
        if (InsightsManager.getInstance().getUserSession() != null) {
            try {
                InsightsManager.getInstance().getUserSession().shutdownExecutor();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void tick() {
        try {
            DebugLog.log("Scheduled Decision Flows: " + flows.size());
            // An empty list skips dispatch entirely.
            if (!flows.isEmpty()) {
                runPending();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void runPending() {
        List<Campaign> localFlows;
        lock.lock();
        try {
            // Copying under the lock lets dispatch iterate the flows while other threads add or
            // remove them.
            localFlows = new ArrayList<Campaign>(flows);
        } finally {
            lock.unlock();
        }
        // dispatchDecisions takes the lock again through removeFlow when it runs.
        Campaign.dispatch(localFlows, this::dispatchDecisions);
    }

    public void removeFlow(Campaign flow) {
        lock.lock();
        DebugLog.log("Removing Decision Flow: " + flow.campaignId);
        try {
            Iterator<Campaign> it = flows.iterator();
            while (it.hasNext()) {
                Campaign existingFlow = it.next();
                // Matching is by campaignId, so a different object with the same id removes the
                // stored one. Breaking right after the removal stops the iterator from advancing
                // over the changed list.
                if (existingFlow.campaignId.equals(flow.campaignId)) {
                    flows.remove(existingFlow);
                    break;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void addFlow(Flow flow) {
        lock.lock();
        boolean exists = false;
        // The duplicate check is by campaignId, so adding an id that is already present leaves the
        // list unchanged.
        for (Campaign f : flows) {
            if (f.campaignId.equals(flow.campaignId)) {
                exists = true;
            }
        }
        try {
            // Only DECISION flows are added, so the list holds Flow objects even though it is
            // typed as Campaign.
            if (flow.flowType.equals("DECISION") && !exists) {
                DebugLog.log("Adding Decision Flow: " + flow.campaignId);
                flows.add(flow);
            }
        } finally {
            lock.unlock();
        }
    }

    public final void startScheduler() {
        // tick catches its own exceptions, because an exception escaping a task run at a fixed
        // rate would cancel all later runs.
        executor.scheduleAtFixedRate(
                this::tick,
                intervalSeconds,     // initial delay
                intervalSeconds,     // interval
                TimeUnit.SECONDS
        );
    }

    public final void shutdownExecutor() {
        // shutdown stops future ticks but lets a tick already running finish.
        executor.shutdown();
    }
}
