/*
 * Parses a flow campaign from JSON, adding to what the Campaign constructor reads: trigger events,
 * target element and fragment, journey, user filters, margin filter and an optional element
 * selector.
 */
package app.story2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.ViewUtils;

public class Flow extends Campaign{
    
    public String clientElementId;
    public ElementSelector elementSelector;
    public Boolean shouldSendOnlyTrue = false;
    public String flowType;
    public String clientFragmentId = "";
    public String journeyId;
    public JSONArray marginFilter;
    public Boolean repeatTrigger = false;

    public Flow(JSONObject rule) {
        super(rule);

        // triggerEvents, flowId, flowType, clientElementId and userFilters are required. The first
        // one missing ends parsing and leaves later fields at their defaults, so a missing
        // userFilters also skips marginFilter and elementSelector.
        try {
            this.campaignType = "FLOW";
            this.triggerEvents = ViewUtils.jsonToStringList(rule.getJSONArray("triggerEvents"));
            this.campaignId = rule.getString("flowId");
            this.flowType = rule.getString("flowType");
            this.clientElementId = rule.getString("clientElementId");
            // A clientElementId holding the literal text "null" is normalized to an empty string.
            if(this.clientElementId.equals("null")) this.clientElementId = "";
            if(rule.has("clientFragmentId"))
                clientFragmentId = rule.getString("clientFragmentId");
            if (rule.has("journeyId")){
                this.journeyId = rule.getString("journeyId");
            }
            if (rule.has("shouldSendOnlyTrue")){
                this.shouldSendOnlyTrue = rule.getBoolean("shouldSendOnlyTrue");
            }
            // This is read before userFilters, so it is set even when userFilters is missing.
            this.repeatTrigger = rule.optBoolean("repeatTrigger", false);
            this.userFilters =  EventFilter.fromJsonArray(rule.getJSONArray("userFilters"));
            if(rule.has("marginFilter")) {
                this.marginFilter = rule.getJSONArray("marginFilter");
            }
            if (rule.has("clientElementSelector")){
                JSONObject elementSelectorJson = rule.getJSONObject("clientElementSelector");
                this.elementSelector = new ElementSelector(elementSelectorJson);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
