/*
 * A Campaign of type STUDY: after the base constructor parses the shared keys, it requires
 * triggerEvents and userFilters again and takes campaignId from studyId.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

import app.json.ViewUtils;

public class StudyCampaign extends Campaign {

    public StudyCampaign(JSONObject data) {
        super(data);
        try {
            this.campaignType = "STUDY";
            this.triggerEvents = ViewUtils.jsonToStringList(data.getJSONArray("triggerEvents"));
            this.userFilters = EventFilter.fromJsonArray(data.getJSONArray("userFilters"));
            this.campaignId = data.getString("studyId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
