package app.story2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picture-in-picture video settings. The no-arg constructor keeps every default, including a null
 * margins array.
 */
public class PipVideoConfig {
    public Boolean autoplay = true;                   // Whether the video should autoplay
    public Boolean repeat = true;                     // Whether the video should repeat
    public String playButtonUrl = "";             // URL of the play button
    public String pauseButtonUrl = "";            // URL of the pause button
    public String muteUrl = "";                   // URL for the mute button
    public String unmuteUrl = "";                 // URL for the unmute button
    public Boolean defaultMute = false;                // Whether the video should be muted by default
    public Boolean isBackground = false;
    public String minimizeUrl = "";               // URL for the minimize button icon
    public String expandUrl = "";                 // URL for the expand button icon
    public String closeButtonUrl = "";            // URL for the close button icon
    public int pipWidth = 200;                        // Width of the PiP view
    public int minPipIconSize = 36;                   // Minimum icon size in PiP mode
    public int maxPipIconSize = 40;                   // Maximum icon size in PiP mode
    public int pipIconMargin = 10;                    // Margin for icons in PiP mode

    /**
     * showControls, pipX and pipY are never read from JSON; they keep these values unless a caller
     * sets them.
     */
    public Boolean showControls = true;               // Whether to show video controls
    public int pipX = 0;                              // X position of the PiP window
    public int pipY = 0;                              // Y position of the PiP window
    public String loadingUrl = "";
    public float[] margins;
    public String position = "END";

    public PipVideoConfig() {
    }

    /**
     * The first seven keys are required; if one is missing, parsing stops silently, later fields
     * keep their defaults and margins stays null.
     */
    public PipVideoConfig(JSONObject pipVideoConfig) {
        try{
            this.autoplay = pipVideoConfig.getBoolean("autoplay");
            this.repeat = pipVideoConfig.getBoolean("repeat");
            this.playButtonUrl = pipVideoConfig.getString("playButtonUrl");
            this.pauseButtonUrl = pipVideoConfig.getString("pauseButtonUrl");
            this.muteUrl = pipVideoConfig.getString("muteUrl");
            this.unmuteUrl = pipVideoConfig.getString("unmuteUrl");
            this.defaultMute = pipVideoConfig.getBoolean("defaultMute");
            if(pipVideoConfig.has("isBackground")) this.isBackground = pipVideoConfig.getBoolean("isBackground");
            if(pipVideoConfig.has("minimizeUrl")) this.minimizeUrl = pipVideoConfig.getString("minimizeUrl");
            if(pipVideoConfig.has("expandUrl")) this.expandUrl = pipVideoConfig.getString("expandUrl");
            if(pipVideoConfig.has("closeButtonUrl")) this.closeButtonUrl = pipVideoConfig.getString("closeButtonUrl");
            if(pipVideoConfig.has("pipWidth")) this.pipWidth = pipVideoConfig.getInt("pipWidth");
            if(pipVideoConfig.has("minPipIconSize")) this.minPipIconSize = pipVideoConfig.getInt("minPipIconSize");
            if(pipVideoConfig.has("maxPipIconSize")) this.maxPipIconSize = pipVideoConfig.getInt("maxPipIconSize");
            if(pipVideoConfig.has("pipIconMargin")) this.pipIconMargin = pipVideoConfig.getInt("pipIconMargin");
            if(pipVideoConfig.has("loadingUrl")) this.loadingUrl = pipVideoConfig.getString("loadingUrl");
            // A missing or non-array "margin" gives null here.
            JSONArray margins = pipVideoConfig.optJSONArray("margin");

            // If "margin" is not present, use default values
            this.margins = new float[]{30f, 15f, 0f, 0f};

            // Entries overwrite the defaults by index, and a shorter array keeps the rest, e.g.
            // [8, 4] gives {8, 4, 0, 0}.
            if (margins != null) {
                for (int i = 0; i < margins.length(); i++) {
                    this.margins[i] = (float) margins.getDouble(i);
                }
            }
            // isNull is true both for a missing key and for JSON null, so either keeps "END".
            if(!pipVideoConfig.isNull("position"))
                this.position = pipVideoConfig.optString("position", "END");
        } catch (JSONException e){

        }

    }
}
