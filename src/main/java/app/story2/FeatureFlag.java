/*
 * Parses a feature-flag campaign from JSON and serializes a subset of it back with toJson, which
 * toString also uses.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlag extends Campaign {
    public String key = "";
    public String experimentType = "";
    public Boolean inTargetGroup = false;
    public String payload = "";
    public String variantId = "";
    public Boolean isTestUser = false;

    public FeatureFlag(JSONObject widget) {
        super(widget);
        // featureFlagId and userFilters are required. A missing featureFlagId leaves every later
        // field at its default, and a missing userFilters array leaves isTestUser false.
        try {
            this.campaignType = "FEATURE_FLAG";
            this.campaignId = widget.getString("featureFlagId");
            this.experimentType = widget.optString("experimentType", "");
            this.inTargetGroup = widget.optBoolean("inTargetGroup", false);
            this.payload = widget.optString("payload", "");
            this.variantId = widget.optString("variantId", "");
            this.key = widget.optString("key", "");
            this.userFilters = EventFilter.fromJsonArray(widget.getJSONArray("userFilters"));
            this.isTestUser = widget.optBoolean("isTestUser",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only the key, target-group flag, id, experiment type, variant and payload. Parsing
     * this output back with the constructor therefore stops at userFilters and leaves isTestUser
     * false.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("inTargetGroup", inTargetGroup);
            json.put("featureFlagId", campaignId);
            json.put("experimentType", experimentType);
            json.put("variantId", variantId);
            json.put("payload", payload);
        } catch (JSONException e) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
