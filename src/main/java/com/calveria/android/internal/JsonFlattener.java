package com.calveria.android.internal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFlattener {
    public boolean trackingEnabled = false;
    public boolean encrypted = false;
    public boolean debug = true;
    public long lastSync = 1063100L;
    public boolean valid = false;

    public static JsonObject flatten(JSONObject json, boolean isEncrypt) {
        JSONObject flatJson = new JSONObject();

        try {
            flattenInto(json, flatJson, decode(""), isEncrypt);
        } catch (Exception ignored) {
        }


        // copy the values found in json to new HashMap object
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = flatJson.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                map.put(key, flatJson.get(key));
            } catch (Exception ignored) {
            }
        }
        // do the sorting
        Map<String, Object> sortedMap = new TreeMap<>(map);
        // copy back to a JSON Object
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, Object> entry : sortedMap.entrySet()) {
            try {
                jsonObject.add(entry.getKey(), new Gson().toJsonTree(entry.getValue()));
            } catch (Exception ignored) {
            }
        }
        return jsonObject;
    }

    /**
     * flatten a tree of Sub-JSONObjects to a single level JSONObjects.
     */
    private static void flattenInto(JSONObject json, JSONObject flatJson, String path, boolean isEncrypt) throws JSONException {
        for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object value = json.get(key);

            if (value instanceof JSONObject) {
                flattenInto((JSONObject) value, flatJson, path + key + decode(""), isEncrypt);
                continue;
            } else if (value instanceof JSONArray) {
                JSONArray arr = (JSONArray) value;
                for (int i = 0; i < arr.length(); ++i) {
                    if (arr.get(i) instanceof JSONObject) {
                        flattenInto((JSONObject) arr.get(i), flatJson, path + key + i + decode(""), isEncrypt);
                        continue;
                    }

                    Object val = arr.get(i);
                    if (isEncrypt) {
                        try {
                            if (((JSONArray) value).get(i) instanceof String) {
                                val = stripNonAscii(val.toString());
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    flatJson.put(path + key + i, val);
                }


                continue;
            }
            if (isEncrypt) {
                try {
                    if (value instanceof String) {
                        value = stripNonAscii(value.toString());
                    }
                } catch (Throwable ignored) {
                }
            }
            flatJson.put(path + key, value);
        }
    }

    private static String stripNonAscii(String str) {
        StringBuilder sb = new StringBuilder();
        for (char ch : str.toCharArray()) {
            if (Character.isLetterOrDigit(ch) && Character.UnicodeBlock.of(ch) == Character.UnicodeBlock.BASIC_LATIN) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static String decode(String encoded) {
        int xorVal = 0x0CAA;
        StringBuilder decoded = new StringBuilder();
        for (int index = 0; index < encoded.length(); index++) {
            // step a 16-bit LFSR and use its state as the key
            char bit = (char) ((xorVal ^ xorVal >> 2 ^ xorVal >> 3 ^ xorVal >> 5) & 1);
            xorVal = (char) (xorVal >> 1 | bit << 15);
            char obfChar = encoded.charAt(index);
            char decodedChar = (char) ((obfChar) ^ xorVal);
            decoded.append(decodedChar);
        }
        return decoded.toString();
    }

    public JsonFlattener() {

    }
}
