/*
 * Applies a downloaded array of feature flags off the main thread. doInBackground parses and
 * filters the flags and writes the in-target payloads to FeatureFlagPrefs. It then compares each
 * flag with its stored row to find changes, and sends the changed flags plus the control set to
 * the API. Afterwards onPostExecute, on the main thread, runs the InsightsManager's queued
 * actions, clears them and enables analytics.
 */
package app.storage;

import app.listeners.InAppAction;
import plotline.sdk.ApiRequests;
import app.insights.InsightsManager;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlotlineSyncTask extends AsyncTask<Void, Void, Void> {
    public final JSONArray plotlines;
    public final Context context;

    /**
     * Only the application context is held, so the task does not keep an Activity alive while it
     * runs.
     */
    public PlotlineSyncTask(Context context, JSONArray json) {
        this.context = context.getApplicationContext();
        this.plotlines = json;
    }

    /**
     * Returns true only when all five fields are non-null on both sides and equal. Any null counts
     * as a change, so such a row is rewritten.
     */
    public Boolean matchesState(FeatureFlag featureFlag, app.story2.FeatureFlag newFlag) {
        if (featureFlag.inTargetGroup == null || featureFlag.key == null || featureFlag.experimentType == null || featureFlag.variantId == null || featureFlag.payload == null) {
            return false;
        } else if (newFlag.inTargetGroup == null || newFlag.key == null || newFlag.experimentType == null || newFlag.variantId == null || newFlag.payload == null) {
            return false;
        }

        if (featureFlag.inTargetGroup != newFlag.inTargetGroup) {
            return false;
        }

        if (!featureFlag.key.equals(newFlag.key)) {
            return false;
        }

        if (!featureFlag.experimentType.equals(newFlag.experimentType)) {
            return false;
        }

        if (!featureFlag.variantId.equals(newFlag.variantId)) {
            return false;
        }

        if (!featureFlag.payload.equals(newFlag.payload)) {
            return false;
        }
        return true;
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            List<app.story2.FeatureFlag> parsed = new ArrayList<>();
            Map<String, app.story2.FeatureFlag> uniqueParsed = new HashMap<>();
            // A flag is dropped when campaignId or userFilters is null, when campaignId is empty,
            // when its key already belongs to an earlier in-target flag, or when its user filters
            // fail. Only in-target flags enter uniqueParsed, so keys are deduplicated among them
            // alone: for A(k, in target), B(k, in target) and C(k, not in target) in that order, A
            // and C are kept.
            for (int i = 0; i < plotlines.length(); ++i) {
                // A malformed element is skipped without stopping the loop.
                try {
                    app.story2.FeatureFlag campaign = new app.story2.FeatureFlag(plotlines.getJSONObject(i));
                    if (campaign.campaignId == null || campaign.userFilters == null) {
                        continue;
                    }
                    if (campaign.campaignId.equals("") || uniqueParsed.containsKey(campaign.key)) {
                        continue;
                    }

                    if (!EligibilityTask.evaluateConditions(campaign.userFilters)) {
                        continue;
                    }

                    if (!campaign.inTargetGroup) {
                        parsed.add(campaign);
                    } else {
                        parsed.add(campaign);
                        uniqueParsed.put(campaign.key, campaign);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JSONObject controlFlags = new JSONObject();
            JSONArray controlFlagsArr = new JSONArray();
            Map<String, String> payloads = new HashMap<>();
            // In-target flags map their key to their string form in both controlFlags and
            // payloads. Out-of-target flags contribute only their campaignId to the
            // plotlineControlFlags array.
            for (app.story2.FeatureFlag campaign : parsed) {
                if (campaign.inTargetGroup) {
                    controlFlags.put(campaign.key, campaign.toString());
                    payloads.put(campaign.key, campaign.toString());
                } else {
                    controlFlagsArr.put(campaign.campaignId);
                }
            }
            // The prefs are replaced before the database step. A failure below therefore still
            // leaves them written, while the API call is skipped.
            FeatureFlagPrefs.replaceAll(context, payloads);

            controlFlags.put("plotlineControlFlags", controlFlagsArr);

            JSONArray updatedFlags = new JSONArray();
            FeatureFlagDao featureFlagDao = InsightsManager.getInstance().getDatabase().featureFlagDao();
            // Test-user flags are never stored or reported as changed. A flag without a row is
            // inserted and reported; one with a row is updated and reported only when matchesState
            // finds a difference.
            for (app.story2.FeatureFlag campaign : parsed) {
                if(campaign.isTestUser) {
                    continue;
                }
                FeatureFlag featureFlag = featureFlagDao.findById(campaign.campaignId);
                if (featureFlag == null) {
                    updatedFlags.put(campaign.toJson());
                    FeatureFlag flag = new FeatureFlag();
                    flag.featureFlagId = campaign.campaignId;
                    flag.inTargetGroup = campaign.inTargetGroup;
                    flag.key = campaign.key;
                    flag.variantId = campaign.variantId;
                    flag.experimentType = campaign.experimentType;
                    flag.payload = campaign.payload;
                    featureFlagDao.insertAll(flag);
                } else {
                    if (matchesState(featureFlag, campaign)) {
                        continue;
                    }
                    updatedFlags.put(campaign.toJson());
                    featureFlagDao.update(campaign.campaignId, campaign.key, campaign.inTargetGroup, campaign.experimentType, campaign.variantId, campaign.payload);
                }
            }
            // updatedFlags may be empty; the control set is sent regardless.
            ApiRequests.updateFeatureFlags(updatedFlags, controlFlags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        try {
            // Each action runs in its own try, so one failure does not stop the rest. The list is
            // cleared only after all actions have run.
            for (InAppAction action : InsightsManager.getInstance().getPendingActions()) {
                try {
                    action.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            InsightsManager.getInstance().clearPendingActions();
            InsightsManager.getInstance().setAnalyticsEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
