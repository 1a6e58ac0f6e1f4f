/*
 * Parses one node of a recursive layout tree from JSON: geometry, alignment, text styles, an
 * action, and optional settings blocks for video, carousel, grid, floater and reward content, with
 * children parsed as nested Layouts. The valid flag records the outcome and is true only when
 * every required key parsed, every child is valid and the styles report isValid; callers read it
 * instead of catching exceptions. The no-argument constructor leaves valid false and all fields at
 * their defaults.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.animation.Animation2;

public class Layout {
    public static String UNEQUAL = "UNEQUAL";
    public static String EQUAL = "EQUAL";
    /**
     * Starts false and is set true only as the final step of the JSON constructor.
     */
    public Boolean valid = false;
    public Integer offsetX = 0;
    public Integer offsetY = 0;
    public float[] margin = new float[4];
    public float[] padding = new float[4];
    public Float width = 0f;
    public Float height = 0f;
    public Integer landscapeWidth = 400;
    public String alignX = "";
    public String alignY = "";
    public String layoutDirection = "";
    public String value = "";
    public String layoutType = "";
    public String distribution = UNEQUAL;
    public TextStyle styles = new TextStyle();
    public Integer layoutWeight = 1;
    public List<Layout> layouts = new ArrayList<>();
    public OnAction onAction = new OnAction();
    public PipVideoConfig videoSettings = new PipVideoConfig();
    public CarouselSettings carouselSettings = new CarouselSettings();
    public GridConfig gridSettings = new GridConfig();
    public CloseButtonConfig floaterSettings = new CloseButtonConfig();
    public RewardState rewardSettings = new RewardState();
    public Animation2 animation;
    public boolean preloadWebview = false;

    public Layout() {
    }

    public Layout(JSONObject data) {
        // Keys read with get* calls are required: if any is missing, the catch below sets valid
        // false and the fields after it keep their defaults.
        try {
            // Parse primitive fields
            this.offsetX = data.getInt("offsetX");
            this.offsetY = data.getInt("offsetY");

            // Parse margin array
            JSONArray marginArray = data.getJSONArray("margin");
            // Always four entries; a shorter array leaves the rest at 0, so [8, 4] gives {8, 4, 0,
            // 0}. Padding below follows the same rule.
            this.margin = new float[4];
            for (int i = 0; i < marginArray.length(); i++) {
                this.margin[i] = (float) marginArray.getDouble(i);
            }

            // Parse padding array
            JSONArray paddingArray = data.getJSONArray("padding");
            this.padding = new float[4];
            for (int i = 0; i < paddingArray.length(); i++) {
                this.padding[i] = (float) paddingArray.getDouble(i);
            }

            this.width = (float) data.getDouble("width");

            this.height = (float) data.getDouble("height");

            if (data.has("landscapeWidth")) {
                this.landscapeWidth = data.getInt("landscapeWidth");
            }

            this.alignX = data.getString("alignX");

            this.alignY = data.getString("alignY");

            this.layoutDirection = data.getString("layoutDirection");

            this.value = data.getString("value");

            this.layoutType = data.getString("layoutType");

            this.layoutWeight = data.getInt("layoutWeight");

            // Parse and filter nested layouts
            JSONArray layoutsArray = data.getJSONArray("layouts");
            // Parsed before the children, so it is kept even when a child later proves invalid.
            // OnAction handles its own errors, so the inner catch only sees a non-object onAction
            // value, which leaves the empty default.
            if (data.has("onAction")) {
                try {
                    JSONObject onActionJson = data.getJSONObject("onAction");
                    this.onAction = new OnAction(onActionJson);
                } catch (JSONException e) {
                    // An invalid onAction is ignored
                }
            }
            // Children are parsed depth-first; the first invalid child marks this node invalid and
            // returns, so layouts keeps only the children before it, and styles, carousel and
            // later settings stay default.
            this.layouts.clear();
            for (int i = 0; i < layoutsArray.length(); i++) {
                Layout nestedLayout = new Layout(layoutsArray.getJSONObject(i));
                if (!nestedLayout.valid) {
                    this.valid = false;
                    return; // Early return on any invalid layout
                }
                this.layouts.add(nestedLayout);
            }

            // Parse video settings and styles
            if (data.has("videoSettings")) {
                this.videoSettings = new PipVideoConfig(data.getJSONObject("videoSettings"));
            }

            // Without a styles key, the default TextStyle's own isValid flag decides the check
            // below.
            if (data.has("styles")) {
                this.styles = new TextStyle(data.getJSONObject("styles"));
            }
            if (!this.styles.isValid) {
                this.valid = false;
                return;
            }

            if (data.has("carouselSettings")) {
                this.carouselSettings = new CarouselSettings(data.getJSONObject("carouselSettings"));
            }
            if (data.has("gridSettings")) {
                this.gridSettings = new GridConfig(data.getJSONObject("gridSettings"));
            }
            if (data.has("floaterSettings")) {
                this.floaterSettings = new CloseButtonConfig(data.getJSONObject("floaterSettings"));
            }

            if (data.has("rewardSettings")) {
                this.rewardSettings = new RewardState(data.getJSONObject("rewardSettings"));
            }
            // distribution, preloadWebview and landscapeWidth are the optional scalars, defaulting
            // to UNEQUAL, false and 400.
            if(data.has("distribution")) {
                this.distribution = data.getString("distribution");
            }
            this.preloadWebview = data.optBoolean("preloadWebview", false);

            // If all parsing succeeds, mark as valid
            this.valid = true;
        } catch (JSONException e) {
            this.valid = false;
            e.printStackTrace();
        }
    }
}
