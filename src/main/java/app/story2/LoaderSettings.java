/*
 * Loader display settings for a campaign. The JSON constructor reads every key with an opt call
 * whose fallback matches the field default, so missing keys change nothing; for example, an absent
 * loaderWidth stays 150.
 */
package app.story2;

import org.json.JSONObject;

public class LoaderSettings {

    public String loaderBackgroundColor = "";
    public String loaderUrl = "";
    public int loaderMaxDuration = 5000;
    public boolean shouldShowLoader = false;
    public float loaderWidth = 150f;

    public LoaderSettings() {

    }

    public LoaderSettings(JSONObject data) {
        try {
            loaderBackgroundColor = data.optString("loaderBackgroundColor", "");
            loaderUrl = data.optString("loaderUrl", "");
            loaderMaxDuration = data.optInt("loaderMaxDuration", 5000);
            shouldShowLoader = data.optBoolean("shouldShowLoader", false);
            loaderWidth = (float) data.optDouble("loaderWidth", 150f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
