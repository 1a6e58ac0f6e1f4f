/*
 * Builds close-button settings from a JSON object, with a no-argument form that keeps the field
 * defaults.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseButtonConfig {
    public boolean isFixed = false;
    public boolean showCloseButton = false;
    public String closeButtonUrl = "";
    public int closeButtonHeight = 0;
    public int closeButtonWidth = 0;

    public CloseButtonConfig(JSONObject closeButtonConfigJson) {
        // All five keys are required and read in order; the first missing or mistyped key silently
        // ends parsing, so fields before it hold JSON values and the rest keep their defaults.
        try{
            this.isFixed = closeButtonConfigJson.getBoolean("isFixed");
            this.showCloseButton = closeButtonConfigJson.getBoolean("showCloseButton");
            this.closeButtonUrl = closeButtonConfigJson.getString("closeButtonUrl");
            this.closeButtonHeight = closeButtonConfigJson.getInt("closeButtonHeight");
            this.closeButtonWidth = closeButtonConfigJson.getInt("closeButtonWidth");
        } catch (JSONException e){

        }

    }

    public CloseButtonConfig(){
    }
}
