/*
 * Receives a parsed JSON object produced by an asynchronous request.
 */
package plotline.sdk;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject jsonObject);
}
