/*
 * Reports batched event delivery: onSuccess with an empty object, otherwise onError.
 */
package plotline.sdk;

import org.json.JSONObject;

public interface ResultListener {
    void onSuccess(JSONObject resp);
    void onError();
}
