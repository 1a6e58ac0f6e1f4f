/*
 * Holds the visual settings of a story list: border, loading, close and favourite image URLs,
 * thumbnail shape, padding, two text styles and sizes for thumbnails, borders, spacing and
 * background images. Every key is optional and overrides only its own field default, and the
 * no-argument constructor keeps all defaults. A failure on any key ends parsing there and
 * catch(Exception) absorbs it, so keys read after the failing one keep their defaults.
 */
package app.story2;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryStyle {
    public String unseenBorderUrl = "";
    public String seenBorderUrl = "";
    public String thumbnailType = "THUMBNAIL_TYPE_CIRCLE";
    public String loadingUrl = "";
    public String closeButtonUrl = "";
    public float[] padding = new float[4];
    public TextStyle storyTitleStyle = new TextStyle();
    public TextStyle slideTitleStyle = new TextStyle();
    public float thumbnailSize = 54;
    public float borderSize = 61;
    public float interStorySpacing = 16;
    public float backgroundImageHeight = 240;
    public float backgroundImageWidth = 135;
    public float backgroundImageBorderRadius = 15;
    public String favouriteIconUrl = "";
    public int favouriteIconSize = 22;

    public StoryStyle(JSONObject styleJson) {
        try {
            // Parse strings
            if (styleJson.has("unseenBorderUrl")) {
                this.unseenBorderUrl = styleJson.getString("unseenBorderUrl");
            }

            if (styleJson.has("seenBorderUrl")) {
                this.seenBorderUrl = styleJson.getString("seenBorderUrl");
            }

            if (styleJson.has("thumbnailType")) {
                this.thumbnailType = styleJson.getString("thumbnailType");
            }

            if (styleJson.has("closeButtonUrl")) {
                this.closeButtonUrl = styleJson.getString("closeButtonUrl");
            }

            if (styleJson.has("loadingUrl")) {
                this.loadingUrl = styleJson.getString("loadingUrl");
            }

            // Parse padding array
            if (styleJson.has("padding")) {
                // Entries fill padding from index 0 and missing ones stay 0, so [12, 8] gives {12,
                // 8, 0, 0}. A fifth entry makes the index step throw, which the broad catch
                // absorbs.
                JSONArray paddingArray = styleJson.getJSONArray("padding");
                this.padding = new float[4];
                for (int i = 0; i < paddingArray.length(); i++) {
                    this.padding[i] = (float) paddingArray.getDouble(i);
                }
            }

            // Parse styles
            if (styleJson.has("storyTitleStyle")) {
                // The default TextStyle is replaced only when the key exists.
                this.storyTitleStyle = new TextStyle(styleJson.getJSONObject("storyTitleStyle"));
            }

            if (styleJson.has("slideTitleStyle")) {
                this.slideTitleStyle = new TextStyle(styleJson.getJSONObject("slideTitleStyle"));
            }

            if (styleJson.has("thumbnailSize")) {
                // JSON numbers are narrowed from double to float; integral values such as 54 come
                // through unchanged.
                this.thumbnailSize = (float) styleJson.getDouble("thumbnailSize");
            }
            if (styleJson.has("borderSize")) {
                this.borderSize = (float) styleJson.getDouble("borderSize");
            }
            if (styleJson.has("interStorySpacing")) {
                this.interStorySpacing = (float) styleJson.getDouble("interStorySpacing");
            }
            if (styleJson.has("backgroundImageHeight")) {
                this.backgroundImageHeight = (float) styleJson.getDouble("backgroundImageHeight");
            }
            if (styleJson.has("backgroundImageWidth")) {
                this.backgroundImageWidth = (float) styleJson.getDouble("backgroundImageWidth");
            }
            if (styleJson.has("backgroundImageBorderRadius")) {
                this.backgroundImageBorderRadius = (float) styleJson.getDouble("backgroundImageBorderRadius");
            }
            // Both use opt calls, so a missing key does not throw, but an earlier failure still
            // skips them; optInt truncates, so 22.7 becomes 22.
            this.favouriteIconUrl = styleJson.optString("favouriteIconUrl", "");
            this.favouriteIconSize = styleJson.optInt("favouriteIconSize", 22);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StoryStyle() {

    }
}
