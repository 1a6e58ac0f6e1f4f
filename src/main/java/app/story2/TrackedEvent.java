/*
 * Pairs an event name with a JSON object of properties, built either directly or from JSON.
 */
package app.story2;

import org.json.JSONObject;

public class TrackedEvent {
    public String eventName;
    public JSONObject properties = new JSONObject();

    public TrackedEvent(String eventName, JSONObject properties) {
        this.eventName = eventName;
        this.properties = properties;
    }

    public TrackedEvent(JSONObject jsonObject) {
        // Without an eventName, the name stays null and properties stays the empty object;
        // properties itself is optional.
        try {
            this.eventName = jsonObject.getString("eventName");
            if (jsonObject.has("properties")) {
                this.properties = jsonObject.getJSONObject("properties");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
