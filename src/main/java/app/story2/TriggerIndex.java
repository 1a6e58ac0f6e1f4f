/*
 * Indexes study campaigns by id and, for each trigger event, keeps the set of study ids it
 * triggers. saveStudies adds to both maps and clear empties them.
 */
package app.story2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class TriggerIndex {

    // campaignId -> Campaign
    public Map<String, StudyCampaign> studiesById = new HashMap<>();

    // eventName -> set of campaignIds
    public Map<String, Set<String>> studyIdsByEvent = new HashMap<>();

    public void clear() {
        if (studiesById != null && studiesById.size() > 0) studiesById.clear();
        if (studyIdsByEvent != null && studyIdsByEvent.size() > 0) studyIdsByEvent.clear();
    }

    /**
     * Adds without clearing, so call clear first to replace the index. A campaign with a null or
     * empty id, null trigger events or null user filters is skipped, and a repeated id replaces
     * the stored campaign. For example, id c1 with triggers open and tap gives {open:{c1},
     * tap:{c1}}.
     */
    public void saveStudies(JSONArray campaignJSONArray) {
        for (int i=0;i<campaignJSONArray.length();i++) {
            try {
                StudyCampaign campaign = new StudyCampaign(campaignJSONArray.getJSONObject(i));
                if (campaign.campaignId != null && campaign.triggerEvents != null && campaign.userFilters != null && campaign.campaignId.equals("") == false) {
                    studiesById.put(campaign.campaignId, campaign);
                    for (String event: campaign.triggerEvents) {
                        if (studyIdsByEvent.containsKey(event) == false) {
                            studyIdsByEvent.put(event, new HashSet<String>());
                        }
                        studyIdsByEvent.get(event).add(campaign.campaignId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
