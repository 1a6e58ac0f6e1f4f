package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A journey from the init config's "journeys": entered on its trigger events, its id read from
 * journeyId.
 */
public class InAppCampaign extends Campaign {

    public InAppCampaign(JSONObject data) {
        super(data);
        try {
            this.campaignType = "JOURNEY";
            this.campaignId = data.getString("journeyId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
