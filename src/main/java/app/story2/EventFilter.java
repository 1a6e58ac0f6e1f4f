/*
 * Turns JSON filter definitions into EventFilter objects, each holding optional string fields plus
 * a numeric time range and a reference event name. fromJsonArray runs the JSON constructor once
 * per array element. The six-argument constructor builds a filter directly and leaves the time
 * range and reference event null.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFilter {
    public String type;
    public String key;
    public String aggregate;
    public String relation;
    public String value;
    public String operator;
    public Long timeRange;
    public String refEvent;


    /**
     * Every key is optional, and a missing key leaves its field null. Any exception is printed and
     * stops the remaining reads, so a timerange that is not a number also leaves refEvent unset.
     */
    public EventFilter(JSONObject jsonObject) {
        try {
            if (jsonObject.has("type")) {
                this.type = jsonObject.getString("type");
            }
            if (jsonObject.has("key")) {
                this.key = jsonObject.getString("key");
            }
            if (jsonObject.has("aggregate")) {
                this.aggregate = jsonObject.getString("aggregate");
            }
            if (jsonObject.has("relation")) {
                this.relation = jsonObject.getString("relation");
            }
            if (jsonObject.has("value")) {
                this.value = jsonObject.getString("value");
            }
            if (jsonObject.has("operator")) {
                this.operator = jsonObject.getString("operator");
            }

            // Skips a timerange whose string form is "null", so only a present, non-null value
            // reaches getLong.
            if (jsonObject.has("timerange") && !jsonObject.getString("timerange").equals("null")) {
                this.timeRange = jsonObject.getLong("timerange");
            }
            // refEvent is set only from a value that is neither "null" nor empty; otherwise it
            // stays null.
            if (jsonObject.has("refevent") && !jsonObject.getString("refevent").equals("null") && jsonObject.getString("refevent").isEmpty() == false) {
                this.refEvent = jsonObject.getString("refevent");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<EventFilter> fromJsonArray(JSONArray jsonArray) {
        List<EventFilter> filters = new ArrayList<>();
        // Elements that are not objects are printed and skipped, so the list can be shorter than
        // the array; an empty array gives an empty list.
        for (int i=0;i<jsonArray.length();i++) {
            try {
                JSONObject filterObject = jsonArray.getJSONObject(i);
                filters.add(new EventFilter(filterObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filters;
    }

    public EventFilter(String type, String key, String aggregate, String relation, String value, String operator) {
        this.type = type;
        this.key = key;
        this.aggregate = aggregate;
        this.relation = relation;
        this.value = value;
        this.operator = operator;
    }
}
