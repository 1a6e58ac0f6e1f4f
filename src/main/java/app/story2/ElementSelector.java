/*
 * Parses a selector made of a query, text, type and parent depth from JSON, and checks whether a
 * selector has usable text and type.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class ElementSelector {

    public String text;
    public String type;
    public int nthParent = 0;
    public String query;

    public ElementSelector(JSONObject data) {
        try {
            if (data.has("query")) {
                this.query = data.getString("query");
            }
            if (data.has("text")) {
                this.text = data.getString("text");
            }
            if (data.has("type")) {
                this.type = data.getString("type");
            }
            this.nthParent = data.optInt("nthParent",0);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only text and type are checked; query may be null and nthParent any value, so text "Buy"
     * with type "button" passes.
     */
    public static boolean isValid(ElementSelector selector) {
        return selector != null && selector.text != null && selector.type != null &&
                !selector.text.isEmpty() && !selector.type.isEmpty();
    }
}
