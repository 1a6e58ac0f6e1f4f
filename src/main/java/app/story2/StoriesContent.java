/*
 * Holds parsed stories and their shared style, with hasStories marking whether any story was
 * parsed.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoriesContent {

    public List<Story> stories = new ArrayList<>();
    public StoryStyle storySettings = new StoryStyle();
    public boolean hasStories = false;

    public StoriesContent(){

    }

    public StoriesContent(JSONObject contentJson){
        try {
            // Both keys must be present, or everything stays at defaults. If storySettings fails
            // to load, stories may already be filled while hasStories stays false.
            if(contentJson.has("storiesData") && contentJson.has("storySettings")) {
                this.stories = Story.parseList(contentJson.getJSONArray("storiesData"));
                this.storySettings = new StoryStyle(contentJson.getJSONObject("storySettings"));
                if(stories.size() > 0) hasStories = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
