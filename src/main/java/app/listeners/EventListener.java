package app.listeners;

import org.json.JSONObject;

/**
 * Set by the host app through InsightsManager.setEventListener; gets every event the SDK logs,
 * on the main thread.
 */
public interface EventListener {
    void onEvent(String eventName, JSONObject properties);
}
