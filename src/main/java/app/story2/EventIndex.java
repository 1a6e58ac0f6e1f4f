package app.story2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Indexes campaigns by id, and maps each trigger event to the set of campaign ids it fires.
 */
public class EventIndex {
    public Map<String, InAppCampaign> entries = new HashMap<>();
    public Map<String, Set<String>> eventToIds = new HashMap<>();

    /**
     * Only entries is emptied; eventToIds keeps its sets.
     */
    public void clear() {
        if (entries == null || !(entries.size() > 0)) {
            return;
        }
        entries.clear();
    }

    /**
     * Unlinks key from the event set of each of its trigger events. The campaign itself stays in
     * entries.
     */
    public void removeEntry(String key) {
        if (key == null) {
            return;
        }
        if (!entries.containsKey(key)) {
            return;
        }

        Campaign canvas = entries.get(key);
        if (canvas == null) {
            return;
        }

        if (canvas.triggerEvents != null) {
            for (String value : canvas.triggerEvents) {
                if (eventToIds.containsKey(value)
                        && eventToIds.get(value).contains(key)) {
                    eventToIds.get(value).remove(key);
                }
            }
        }
    }

    public void loadEntries(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                InAppCampaign inAppCampaign = new InAppCampaign(jsonArray.getJSONObject(i));
                // Entries without an id, trigger events or user filters, or with an empty id, are
                // skipped and never indexed.
                if (inAppCampaign.campaignId == null || inAppCampaign.triggerEvents == null
                        || inAppCampaign.userFilters == null || inAppCampaign.campaignId.equals("")) {
                    continue;
                }
                // A repeated id replaces the earlier campaign. Its id is added to event sets, and
                // the sets drop duplicates.
                entries.put(inAppCampaign.campaignId, inAppCampaign);
                for (String value : inAppCampaign.triggerEvents) {
                    if (!eventToIds.containsKey(value)) {
                        eventToIds.put(value, new HashSet<>());
                    }
                    eventToIds.get(value).add(inAppCampaign.campaignId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
