/*
 * Indicator and auto-scroll settings for a carousel; the no-argument constructor keeps every field
 * default, and the JSON constructor overrides only the keys that are present.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class CarouselSettings {
    public int activeSize = 16;
    public int inactiveSize = 8;
    public String activeColor = "#000000";
    public String inactiveColor = "#E2E2E2";
    public int indicatorSpacing = 12;
    public int selectedIndex = 0;
    public int indicatorTopMargin = 4;
    public int indicatorBottomMargin = 4;
    public Boolean autoScroll = false;
    public int autoScrollDelay = 2000;
    public Boolean showIndicators = true;

    public CarouselSettings() {

    }

    public CarouselSettings(JSONObject data) {
        // A present key with the wrong type throws, and the empty catch stops silently at that
        // key. Keys are read in the order below, not field order, so a bad indicatorSpacing keeps
        // activeSize and inactiveSize but leaves the colors, selectedIndex, margins and scroll
        // settings at their defaults.
        try {
            if (data.has("activeSize")) {
                this.activeSize = data.getInt("activeSize");
            }
            if (data.has("inactiveSize")) {
                this.inactiveSize = data.getInt("inactiveSize");
            }
            if (data.has("indicatorSpacing")) {
                this.indicatorSpacing = data.getInt("indicatorSpacing");
            }
            // Colors are stored as given strings with no format check.
            if (data.has("activeColor")) {
                this.activeColor = data.getString("activeColor");
            }
            if (data.has("inactiveColor")) {
                this.inactiveColor = data.getString("inactiveColor");
            }
            // Copied as given, with no check against the number of carousel items.
            if (data.has("selectedIndex")) {
                this.selectedIndex = data.getInt("selectedIndex");
            }
            if (data.has("indicatorTopMargin")) {
                this.indicatorTopMargin = data.getInt("indicatorTopMargin");
            }
            if (data.has("indicatorBottomMargin")) {
                this.indicatorBottomMargin = data.getInt("indicatorBottomMargin");
            }
            if (data.has("autoScroll")) {
                this.autoScroll = data.getBoolean("autoScroll");
            }
            if (data.has("autoScrollDelay")) {
                this.autoScrollDelay = data.getInt("autoScrollDelay");
            }
            if (data.has("showIndicators")) {
                this.showIndicators = data.getBoolean("showIndicators");
            }
        } catch (JSONException e) {

        }
    }

}
