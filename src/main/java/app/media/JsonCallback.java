/*
 * Receives the JSON array of on-screen elements from getElementsJson.
 */
package app.media;

import org.json.JSONArray;

public interface JsonCallback {
    void onJson(JSONArray array);
}
