/*
 * Lets callers register for named user properties and pushes each of them its matching subset of
 * an incoming JSON object. Listeners live in the widget list of the InsightsManager singleton:
 * addListener appends to that list and notifyListeners walks it.
 */
package app.storage;

import app.insights.InsightsManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeListener {
  public AttributeCallback callback;
  public List<String> keys;

  public AttributeListener(List<String> keys, AttributeCallback callback) {
    this.callback = callback;
    this.keys = keys;
  }

  public static void addListener(AttributeListener instance) {
    InsightsManager.getInstance().getWidgets().add(instance);
  }

  // Hands each registered listener only the properties it asked for.
  public static void notifyListeners(JSONObject userProperties) {
    // Returns before reading the JSON when no listener is registered.
    if (InsightsManager.getInstance().getWidgets().size() == 0) return;
    Map<String, String> userPropsMap = new HashMap<>();
    Iterator<String> iterator = userProperties.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      // A value that getString rejects is skipped, so one bad entry does not stop the rest from
      // being copied.
      try {
        userPropsMap.put(key, userProperties.getString(key));
      } catch (JSONException ignored) {
      }
    }
    for (AttributeListener listener : InsightsManager.getInstance().getWidgets()) {
      Map<String, String> keysValues = new HashMap<>();
      for (String key : listener.keys) {
        if (userPropsMap.containsKey(key)) keysValues.put(key, userPropsMap.get(key));
      }

      // A listener whose keys all went unmatched is not called. An exception from one callback is
      // printed, and the loop goes on to the next listener.
      if (keysValues.keySet().size() > 0)
        try {
          listener.callback.onPropertiesReceived(keysValues);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
    }
  }

  public interface AttributeCallback {
    void onPropertiesReceived(Map<String, String> properties);
  }
}
