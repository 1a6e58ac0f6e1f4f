/*
 * Parses a story with its title, images, audience filters and slides from JSON, keeping the source
 * object so toString can return it unchanged; parseList turns an array into stories.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story {
    public String storyId;
    public String thumbnailImg;
    public String storyTitle = "";
    public String backgroundImg = "";
    public List<EventFilter> userFilters = new ArrayList<>();
    public List<Slide> slides = new ArrayList<>();
    public JSONObject raw = new JSONObject();
    public boolean isFavourite = false;

    public Story(JSONObject data) {
        // Set before parsing, so toString reflects the input even when parsing stops early.
        this.raw = data;
        // Keys are read in order; a missing storyTitle, userFilters or slidesData stops parsing
        // here, leaving for example isFavourite false even when the input sets it.
        try {
            // Parsing top-level fields
            this.storyId = data.getString("storyId");
            this.thumbnailImg = data.getString("thumbnailImg");
            this.storyTitle = data.getString("storyTitle");
            this.backgroundImg = data.optString("backgroundImg", "");
            this.userFilters = EventFilter.fromJsonArray(data.getJSONArray("userFilters"));
            this.slides = Slide.parseList(data.getJSONArray("slidesData"));
            this.isFavourite = data.optBoolean("isFavourite", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Static method to parse a list of stories from a JSONArray
    public static List<Story> parseList(JSONArray storiesArray) {
        List<Story> stories = new ArrayList<>();
        for (int i = 0; i < storiesArray.length(); i++) {
            try {
                // Story catches its own errors, so only entries that are not objects are skipped.
                JSONObject storyObject = storiesArray.getJSONObject(i);
                Story story = new Story(storyObject);
                stories.add(story);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stories;
    }

    @Override
    public String toString() {
        return this.raw.toString();
    }


}
