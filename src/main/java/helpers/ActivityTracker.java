package helpers;

import android.os.Bundle;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns a map handed in by the JS app into JSON, and JSON into the Bundle an intent carries:
 * objects become nested Bundles, arrays lists, numbers doubles (JS numbers are doubles).
 */
public class ActivityTracker {

  public static JSONObject readableMapToJson(ReadableMap map) throws JSONException {
    JSONObject json = new JSONObject();
    ReadableMapKeySetIterator iterator = map.keySetIterator();
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      switch (map.getType(key)) {
        case Null: json.put(key, JSONObject.NULL); break;
        case Boolean: json.put(key, map.getBoolean(key)); break;
        case Number: json.put(key, map.getDouble(key)); break;
        case String: json.put(key, map.getString(key)); break;
        case Map: json.put(key, readableMapToJson(map.getMap(key))); break;
        case Array: json.put(key, readableArrayToJson(map.getArray(key))); break;
      }
    }
    return json;
  }

  private static JSONArray readableArrayToJson(ReadableArray array) throws JSONException {
    JSONArray json = new JSONArray();
    for (int i = 0; i < array.size(); i++) {
      switch (array.getType(i)) {
        case Null: json.put(JSONObject.NULL); break;
        case Boolean: json.put(array.getBoolean(i)); break;
        case Number: json.put(array.getDouble(i)); break;
        case String: json.put(array.getString(i)); break;
        case Map: json.put(readableMapToJson(array.getMap(i))); break;
        case Array: json.put(readableArrayToJson(array.getArray(i))); break;
      }
    }
    return json;
  }

  public static Bundle jsonToBundle(JSONObject json) throws JSONException {
    Bundle bundle = new Bundle();
    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = toBundleValue(json.get(key));
      if (value instanceof Bundle) {
        bundle.putBundle(key, (Bundle) value);
      } else if (value instanceof ArrayList) {
        bundle.putSerializable(key, (ArrayList<?>) value);
      } else if (value instanceof Boolean) {
        bundle.putBoolean(key, (Boolean) value);
      } else if (value instanceof Double) {
        bundle.putDouble(key, (Double) value);
      } else {
        bundle.putString(key, (String) value);
      }
    }
    return bundle;
  }

  private static Object toBundleValue(Object value) throws JSONException {
    if (value instanceof JSONObject) {
      return jsonToBundle((JSONObject) value);
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      ArrayList<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(toBundleValue(array.get(i)));
      }
      return list;
    }
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    return value == JSONObject.NULL ? null : value;
  }
}
