/*
 * Parses one story slide with its id, duration, type, background and an overlay Layout, and parses
 * a JSON array of slides in order.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Slide {
    public String slideId;
    public Integer duration;
    public String slideType;
    public String backgroundUrl;
    public Layout overlayLayout = new Layout();
    public String slideBackgroundColor;


    // Constructor to parse a single slide object
    public Slide(JSONObject data) {
        // Every key except slideBackgroundColor is required; a failure keeps the fields read so
        // far and leaves overlayLayout as a default Layout whose valid is false. A parsed
        // overlay's own valid flag is not checked here.
        try {
            this.slideId = data.getString("slideId");
            this.duration = data.getInt("duration");
            this.slideType = data.getString("slideType");
            this.backgroundUrl = data.getString("backgroundUrl");
            this.overlayLayout = new Layout(data.getJSONObject("overlayLayout"));
            if (data.has("slideBackgroundColor")) {
                this.slideBackgroundColor = data.getString("slideBackgroundColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Static method to parse a list of slides from a JSONArray
    public static List<Slide> parseList(JSONArray slidesArray) {
        List<Slide> slides = new ArrayList<>();
        for (int i = 0; i < slidesArray.length(); i++) {
            try {
                // The Slide constructor absorbs its own parse errors, so only a non-object entry
                // is skipped; any object yields a slide, even a partly filled one.
                JSONObject slideObject = slidesArray.getJSONObject(i);
                Slide slide = new Slide(slideObject);
                slides.add(slide);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return slides;
    }
}
