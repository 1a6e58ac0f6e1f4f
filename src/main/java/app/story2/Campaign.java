/*
 * Holds a campaign's targeting data parsed from JSON: trigger event names, user filters, attribute
 * lists and loader settings, each optional and falling back to its field default. The static
 * dispatch hands a list of campaigns and a listener to an EligibilityTask run through
 * TaskExecutor. Subclasses call this constructor first and then overwrite fields such as
 * campaignId and campaignType, which it never sets itself.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.executor2.TaskExecutor;
import app.json.ViewUtils;
import app.storage.PlotlineDiffListener;
import app.storage.EligibilityTask;

public class Campaign {

    public String campaignId = "";
    public List<String> triggerEvents = new ArrayList<>();
    /**
     * Has no default and stays null when absent. EventIndex.saveJourneys skips campaigns with null
     * userFilters.
     */
    public List<EventFilter> userFilters;
    public List<String> userAttributes = new ArrayList<>();
    public JSONObject eventAttributes = new JSONObject();

    public String campaignType = "";

    public JSONObject legacyPayload = null;

    public Boolean shouldIgnoreFreqCap = false;

    public LoaderSettings loaderSettings = new LoaderSettings();

    public Campaign(JSONObject data) {
        // Keys are read in the order below and one JSONException ends parsing, so for example a
        // non-array triggerEvents leaves userFilters, userAttributes and every later field at its
        // default.
        try {
            if (data.has("triggerEvents")) {
                this.triggerEvents = ViewUtils.jsonToStringList(data.getJSONArray("triggerEvents"));
            }
            if (data.has("userFilters")) {
                this.userFilters = EventFilter.fromJsonArray(data.getJSONArray("userFilters"));
            }
            if (data.has("userAttributes")) {
                this.userAttributes = ViewUtils.jsonToStringList(data.getJSONArray("userAttributes"));
            }
            if (data.has("eventAttributes")) {
                this.eventAttributes = data.getJSONObject("eventAttributes");
            }
            this.shouldIgnoreFreqCap = data.optBoolean("shouldIgnoreFreqCap", false);
            if (data.has("loaderSettings")) {
                this.loaderSettings = new LoaderSettings(data.getJSONObject("loaderSettings"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the given list and listener in one task; the eligibility work itself happens inside
     * EligibilityTask.
     */
    public static void dispatch(List<Campaign> campaigns, PlotlineDiffListener listener) {
        EligibilityTask eligibilityTask = new EligibilityTask(campaigns, listener);
        TaskExecutor.executeTask(eligibilityTask);
    }
}
