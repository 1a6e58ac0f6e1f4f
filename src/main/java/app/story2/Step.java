/*
 * Defines a step read from JSON. The JSON constructor first fills every field with a default, then
 * overwrites fields from required and optional keys, and sets isValid true only when the whole
 * read succeeds. A nested Layout, HapticSettings and ElementSelector are built from their own JSON
 * objects, and an invalid layout rejects the step. The no-argument constructor produces the same
 * defaults with isValid false.
 */
package app.story2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.ViewUtils;

public class Step {
    /**
     * Lists five step type names; neither constructor checks stepType against this list.
     */
    public static final List<String> SUPPORTED_TYPES = Arrays.asList("TOOLTIP", "COACHMARK", "BADGE", "SPOTLIGHT", "BANNER");
    public String stepId;
    public String stepType;
    public List<String> triggerEvents;
    public String clientElementId;
    public String clientFragmentId;
    public Integer delay;
    public Integer dismissAfter;
    public Boolean showBackdrop;
    public String backdropColor;
    public Boolean shouldDisableHighlightedButton;
    public Boolean showCloseButton;
    public String closeButtonColor;
    public Integer closeButtonSize;
    public Integer closeButtonPadding;
    public String position;
    public String userRewardId;
    public String transitionIn;
    public String transitionOut;
    public Integer  arrowWidth;
    public Integer  arrowHeight;
    public Layout layout;
    public Boolean showAnimation;
    public Boolean isValid;
    public Boolean isSticky;
    public Integer spotlightRadius;
    public Integer spotlightPadding;
    public String audioUrl;
    public Boolean audioRepeat;
    public HapticSettings hapticSettings;
    public Boolean isEnabled;
    /**
     * Defaults to one day and is replaced only by a JSON ttl value.
     */
    public Long ttlMillis;
    public List<String> filters;
    public Map<String, String> customParams;
    public Boolean isClaimsPageStep;
    public JSONArray marginFilter;
    public ElementSelector elementSelector;

    /**
     * Defaults are assigned before any JSON read, so an exception or early return leaves every
     * unread field non-null. The exceptions are marginFilter and elementSelector, which stay null
     * when absent.
     */
    public Step(JSONObject stepJson){
        this.isValid = false;
        this.stepId = "";
        this.stepType = "";
        this.triggerEvents = new ArrayList<>();
        this.clientElementId = "";
        this.clientFragmentId = "";
        this.delay = 0;
        this.dismissAfter = 0;
        this.showBackdrop = false;
        this.backdropColor = "#000000";
        this.shouldDisableHighlightedButton = false;
        this.showCloseButton = false;
        this.closeButtonColor = "#000000";
        this.closeButtonSize = 0;
        this.closeButtonPadding = 8;
        this.position = "TOP";
        this.userRewardId = null;
        this.transitionIn = "";
        this.transitionOut = "";
        this.arrowHeight = 0;
        this.arrowWidth = 0;
        this.layout = new Layout();
        this.showAnimation = false;
        this.isSticky = false;
        this.spotlightRadius = 3;
        this.spotlightPadding = 0;
        this.audioUrl = "";
        this.audioRepeat = false;
        this.hapticSettings = new HapticSettings();
        this.isEnabled = true;
        this.ttlMillis = 86400000L; // 24 hours in millis
        this.filters = new ArrayList<>();
        this.customParams = new HashMap<>();
        this.isClaimsPageStep = false;
        try{
            // From here through showAnimation every key is required except clientFragmentId,
            // userRewardId, closeButtonSize and closeButtonPadding. The first missing or mistyped
            // key jumps to the catch, which leaves isValid false and the remaining fields at their
            // defaults.
            this.stepId = stepJson.getString("stepId");
            this.stepType = stepJson.getString("stepType");
            this.triggerEvents = ViewUtils.jsonToStringList(stepJson.getJSONArray("triggerEvents"));
            this.clientElementId = stepJson.getString("clientElementId");
            // The literal text "null" is normalized to an empty string.
            if(this.clientElementId.equals("null")) this.clientElementId = "";
            if(stepJson.has("clientFragmentId"))
                clientFragmentId = stepJson.getString("clientFragmentId");
            // A missing key leaves userRewardId null rather than an empty string.
            this.userRewardId = stepJson.optString("userRewardId", null);
            this.delay = stepJson.getInt("delay");
            this.dismissAfter = stepJson.getInt("dismissAfter");
            this.showBackdrop = stepJson.getBoolean("showBackdrop");
            this.backdropColor = stepJson.getString("backdropColor");
            this.showCloseButton = stepJson.getBoolean("showCloseButton");
            this.closeButtonColor = stepJson.getString("closeButtonColor");
            this.closeButtonSize = stepJson.optInt("closeButtonSize", 0);
            // closeButtonPadding keeps 8 when absent, unlike closeButtonSize, which falls back to
            // 0.
            if(stepJson.has("closeButtonPadding"))
                this.closeButtonPadding = stepJson.getInt("closeButtonPadding");
            this.position = stepJson.getString("position");
            this.transitionIn = stepJson.getString("transitionIn");
            this.transitionOut = stepJson.getString("transitionOut");
            this.arrowHeight = stepJson.getInt("arrowHeight");
            this.arrowWidth = stepJson.getInt("arrowWidth");
            this.showAnimation = stepJson.getBoolean("showAnimation");
            if(stepJson.has("shouldDisableHighlightedButton"))
                this.shouldDisableHighlightedButton = stepJson.getBoolean("shouldDisableHighlightedButton");
            if(stepJson.has("spotlightRadius"))
                this.spotlightRadius = stepJson.getInt("spotlightRadius");
            if(stepJson.has("spotlightPadding"))
                this.spotlightPadding = stepJson.getInt("spotlightPadding");
            // layout is also required. A Layout that reports itself invalid ends parsing here, so
            // marginFilter, audio, ttl, haptics, selector and isSticky are not read and the step
            // stays invalid.
            this.layout = new Layout(stepJson.getJSONObject("layout"));
            if(!this.layout.valid) {
                this.isValid = false;
                return;
            }
            if(stepJson.has("marginFilter")) {
                this.marginFilter = stepJson.getJSONArray("marginFilter");
            }
            if(stepJson.has("audioUrl")) {
                this.audioUrl = stepJson.getString("audioUrl");
            }
            if(stepJson.has("audioRepeat")) {
                this.audioRepeat = stepJson.getBoolean("audioRepeat");
            }
            // ttl overrides the one-day default; a value of 3600000, for example, gives one hour.
            if(stepJson.has("ttl")){
                this.ttlMillis = stepJson.getLong("ttl");
            }
            this.isClaimsPageStep = stepJson.optBoolean("isClaimsPageStep", false);
             // Only a JSON object is used; a null or non-object value keeps the default
             // HapticSettings.
             if(stepJson.has("hapticSettings") && stepJson.optJSONObject("hapticSettings") != null) {
                this.hapticSettings = new HapticSettings(stepJson.getJSONObject("hapticSettings"));
             }

             // An explicit JSON null is skipped, so elementSelector stays null.
             if (stepJson.has("clientElementSelector") && !stepJson.isNull("clientElementSelector")){
                 JSONObject elementSelectorJson = stepJson.getJSONObject("clientElementSelector");
                 this.elementSelector = new ElementSelector(elementSelectorJson);
             }
             this.isSticky = stepJson.optBoolean("isSticky", false);
            // Reached only after every required key has parsed and the layout is valid.
            this.isValid = true;
        }catch (JSONException e){
            // Fields read before the failing key keep their JSON values, even though the step is
            // now invalid.
            this.isValid = false;
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the defaults at the top of the JSON constructor. A default changed in one place
     * should be changed in the other so that both paths agree.
     */
    public Step(){
        this.isValid = false;
        this.stepId = "";
        this.stepType = "";
        this.triggerEvents = new ArrayList<>();
        this.clientElementId = "";
        this.clientFragmentId = "";
        this.delay = 0;
        this.dismissAfter = 0;
        this.showBackdrop = false;
        this.backdropColor = "#000000";
        this.shouldDisableHighlightedButton = false;
        this.showCloseButton = false;
        this.closeButtonColor = "#000000";
        this.closeButtonSize = 0;
        this.closeButtonPadding = 8;
        this.position = "TOP";
        this.userRewardId = null;
        this.transitionIn = "";
        this.transitionOut = "";
        this.arrowHeight = 0;
        this.arrowWidth = 0;
        this.layout = new Layout();
        this.showAnimation = false;
        this.isSticky = false;
        this.spotlightRadius = 3;
        this.spotlightPadding = 0;
        this.audioUrl = "";
        this.audioRepeat = false;
        this.hapticSettings = new HapticSettings();
        this.isEnabled = true;
        this.ttlMillis = 86400000L;
        this.filters = new ArrayList<>();
        this.customParams = new HashMap<>();
        this.isClaimsPageStep = false;
    }
}
