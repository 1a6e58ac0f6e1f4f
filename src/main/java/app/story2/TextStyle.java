/*
 * Reads text styling from JSON into fields that all start at empty or zero defaults, so any key
 * may be omitted. isValid reports whether the JSON constructor finished without a JSONException.
 * clone gives a field-by-field copy.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextStyle implements Cloneable {
    public String bgColor;
    public Integer borderSize;
    public String borderColor;
    public Integer borderRadius;
    public Float fontSize;
    public String fontColor;
    public Integer lineHeight;
    public List<String> textDecoration;
    public String fontFamily;
    public String fontUrl;
    public Boolean shouldAnimate;
    public Integer numberOfLines;
    /**
     * Starts false and only the JSON constructor can set it true, so an instance from the
     * no-argument constructor or from a failed parse reads as invalid.
     */
    public Boolean isValid = false;
    public Float fontSpacing;
    public Integer fontWeight;

    public TextStyle(JSONObject textStyle){
        this.bgColor = "";
        this.borderSize = 0;
        this.borderColor = "";
        this.borderRadius = 0;
        this.fontSize = 0f;
        this.fontColor = "";
        this.fontSpacing = 0f;
        this.fontWeight = 0;
        this.lineHeight = 0;
        this.textDecoration = new ArrayList<>();
        this.fontFamily = "";
        this.fontUrl = "";
        this.shouldAnimate = false;
        this.numberOfLines = 0;
        // Each key is optional and read only when present. A present key with the wrong type
        // throws, which ends the reads and leaves later fields at their defaults.
        try{
            if(textStyle.has("bgColor")){
                this.bgColor = textStyle.getString("bgColor");
            }
            if(textStyle.has("borderSize")){
                this.borderSize = textStyle.getInt("borderSize");
            }
            if(textStyle.has("borderColor")){
                this.borderColor = textStyle.getString("borderColor");
            }
            if(textStyle.has("borderRadius")){
                this.borderRadius = textStyle.getInt("borderRadius");
            }
            if(textStyle.has("fontSize")){
                // Read as a double and narrowed to float, so both an integer such as 14 and a
                // fraction such as 14.5 load.
                this.fontSize = (float)textStyle.getDouble("fontSize");
            }
            if(textStyle.has("fontColor")){
                this.fontColor = textStyle.getString("fontColor");
            }
            if(textStyle.has("fontSpacing")){
                this.fontSpacing = (float) textStyle.getDouble("fontSpacing");
            }
            if(textStyle.has("fontWeight")){
                this.fontWeight = textStyle.getInt("fontWeight");
            }
            if(textStyle.has("lineHeight")){
                this.lineHeight = textStyle.getInt("lineHeight");
            }
            // A present array replaces the default list, so an empty array yields an empty list.
            if(textStyle.has("textDecoration")){
                JSONArray textDec = textStyle.getJSONArray("textDecoration");
                textDecoration = new ArrayList<>();
                for (int i=0;i<textDec.length();i++){
                    textDecoration.add(textDec.getString(i));
                }
            }
            if(textStyle.has("fontFamily")){
                this.fontFamily = textStyle.getString("fontFamily");
            }
            // This is set before the last three keys, but an exception in any of them still resets
            // isValid to false in the catch. It therefore ends true only when every present key
            // has parsed.
            isValid = true;
            // The JSON key is spelled fontURL, while the field is fontUrl.
            if(textStyle.has("fontURL")){
                this.fontUrl = textStyle.getString("fontURL");
            }
            // A JSON null is skipped, so the field keeps its default instead of getBoolean
            // throwing.
            if(textStyle.has("shouldAnimate") && !(textStyle.isNull("shouldAnimate"))){
                this.shouldAnimate = textStyle.getBoolean("shouldAnimate");
            }
            if(textStyle.has("numberOfLines") && !(textStyle.isNull("numberOfLines"))){
                this.numberOfLines = textStyle.getInt("numberOfLines");
            }
        }catch (JSONException e){
            isValid = false;
            e.printStackTrace();
        }
    }

    public TextStyle() {
        this.bgColor = "";
        this.borderSize = 0;
        this.borderColor = "";
        this.borderRadius = 0;
        this.fontSize = 0f;
        this.fontColor = "";
        this.fontSpacing = 0f;
        this.fontWeight = 0;
        this.lineHeight = 0;
        this.textDecoration = new ArrayList<>();
        this.fontFamily = "";
        this.fontUrl = "";
        this.shouldAnimate = false;
        this.numberOfLines = 0;
    }

    @Override
    public TextStyle clone() {
        try{
            return (TextStyle) super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
            return new TextStyle();
        }
    }
}
