/*
 * Parses a widget campaign from JSON and, depending on widgetType, builds either a stories content
 * block or a single Step.
 */
package app.story2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Widget extends Campaign{

    public Step step;
    public String clientElementId;
    public StoriesContent content = new StoriesContent();
    public String widgetType = "DEFAULT";
    public Long ttlMillis = 86400000L;
    public Boolean inTargetGroup = true;
    public Double preloadHeight = 0.0;

    public Widget(JSONObject widget) {
        super(widget);
        try {
            this.campaignType = "WIDGET";
            if(widget.has("widgetId")){
                this.campaignId = widget.getString("widgetId");
            }
            // clientElementId is required; if it is missing, every later field keeps its default.
            this.clientElementId = widget.getString("clientElementId");
            if(widget.has("userFilters"))
                this.userFilters = EventFilter.fromJsonArray(widget.getJSONArray("userFilters"));
            else this.userFilters = new ArrayList<>();
            if(widget.has("widgetType")){
                this.widgetType = widget.getString("widgetType");
            }
            if(widget.has("ttl")){
                this.ttlMillis = widget.getLong("ttl");
            }
            // preloadHeight defaults to 0.0 and inTargetGroup to true when the key is absent or
            // not convertible.
            this.preloadHeight = widget.optDouble("preloadHeight", 0.0);
            this.inTargetGroup = widget.optBoolean("inTargetGroup", true);
            // STORIES fills content and DEFAULT fills step. Any other type leaves step null and
            // content empty, and a missing content or widgetStep object leaves the same defaults.
            switch (this.widgetType){
                case "STORIES":
                    this.content = new StoriesContent(widget.getJSONObject("content"));
                    break;
                case "DEFAULT":
                    this.step = new Step(widget.getJSONObject("widgetStep"));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
