/*
 * Indexes in-app campaigns by id and, in reverse, campaign ids by trigger event name, so a fired
 * event can be mapped to the campaigns it may start. saveJourneys fills both maps from a JSON
 * array, markJourneyShown removes one campaign from the event sets while keeping it in the id map,
 * and clear empties both.
 */
package app.story2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class EventIndex {
    public Map<String, InAppCampaign> inAppCampaignsById = new HashMap<>();
    public Map<String, Set<String>> inAppIdsByEvent = new HashMap<>();

    /**
     * Empties inAppCampaignsById and inAppIdsByEvent.
     */
    public void clear() {
        // When the id map is already empty it returns before clearing inAppIdsByEvent.
        if (inAppCampaignsById == null || !(inAppCampaignsById.size() > 0)) {
            return;
        }
        inAppCampaignsById.clear();
        inAppIdsByEvent.clear();
    }

    /**
     * Unlinks key from the event set of each of its trigger events. The campaign itself stays in
     * inAppCampaignsById.
     */
    public void markJourneyShown(String key) {
        if (key == null) {
            return;
        }
        if (!inAppCampaignsById.containsKey(key)) {
            return;
        }

        Campaign canvas = inAppCampaignsById.get(key);
        if (canvas == null) {
            return;
        }

        // Example: a campaign "c1" with triggers ["open", "buy"] is removed from both sets; a set
        // left empty stays in the map as a key.
        if (canvas.triggerEvents != null) {
            for (String value : canvas.triggerEvents) {
                if (inAppIdsByEvent.containsKey(value)
                        && inAppIdsByEvent.get(value).contains(key)) {
                    inAppIdsByEvent.get(value).remove(key);
                }
            }
        }
    }

    public void saveJourneys(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                InAppCampaign inAppCampaign = new InAppCampaign(jsonArray.getJSONObject(i));
                // Entries lacking an id, triggers or filters are dropped. A repeated campaignId
                // replaces the earlier campaign in the id map, while the HashSet keeps that id
                // only once per event.
                if (inAppCampaign.campaignId == null || inAppCampaign.triggerEvents == null
                        || inAppCampaign.userFilters == null || inAppCampaign.campaignId.equals("")) {
                    continue;
                }
                inAppCampaignsById.put(inAppCampaign.campaignId, inAppCampaign);
                for (String value : inAppCampaign.triggerEvents) {
                    if (!inAppIdsByEvent.containsKey(value)) {
                        inAppIdsByEvent.put(value, new HashSet<>());
                    }
                    inAppIdsByEvent.get(value).add(inAppCampaign.campaignId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
