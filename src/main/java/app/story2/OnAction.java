/*
 * Action descriptor made of action, effect, target and platform strings, all required in that
 * order; the first missing key ends parsing and leaves later fields empty, and the no-argument
 * form keeps all four empty.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class OnAction {
    public String action = "";
    public String effect = "";
    public String target = "";
    public String platform = "";

    public OnAction(JSONObject data) {
        try {
            this.action = data.getString("action");
            this.effect = data.getString("effect");
            this.target = data.getString("target");
            this.platform = data.getString("platform");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public OnAction() {

    }
}
