package app.story2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TriggerIndex {

    // campaignId -> Campaign
    public Map<String, StudyCampaign> rulesById = new HashMap<>();

    // eventName -> set of campaignIds
    public Map<String, Set<String>> eventToRuleIds = new HashMap<>();

    public void clear() {
        if (rulesById != null && rulesById.size() > 0) rulesById.clear();
    }

    /**
     * Elements that fail to parse, or lack a non-empty campaignId, triggerEvents or userFilters,
     * are skipped without stopping the loop. A repeated campaignId replaces the stored campaign,
     * and each event's set lists an id only once.
     */
    public void indexRules(JSONArray campaignJSONArray) {
        for (int i=0;i<campaignJSONArray.length();i++) {
            try {
                StudyCampaign campaign = new StudyCampaign(campaignJSONArray.getJSONObject(i));
                if (campaign.campaignId != null && campaign.triggerEvents != null && campaign.userFilters != null && campaign.campaignId.equals("") == false) {
                    rulesById.put(campaign.campaignId, campaign);
                    for (String event: campaign.triggerEvents) {
                        if (eventToRuleIds.containsKey(event) == false) {
                            eventToRuleIds.put(event, new HashSet<String>());
                        }
                        eventToRuleIds.get(event).add(campaign.campaignId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
