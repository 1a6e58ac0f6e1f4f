package app.push;

import org.json.JSONObject;

/**
 * Gets the customData of a tapped SDK notification.
 */
public interface CustomDataHandler {
    void handle(JSONObject customData);
}
