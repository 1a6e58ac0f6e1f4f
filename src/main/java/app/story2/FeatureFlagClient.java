/*
 * Answers flag queries by key from stored flag JSON. Each static method fetches the shared client
 * from InsightsManager and delegates to a read method. That method loads the stored string for the
 * key, parses it into a FeatureFlag and picks one field. Without a client, the static methods
 * return null, null or false.
 */
package app.story2;

import android.content.Context;

import org.json.JSONObject;

import app.insights.InsightsManager;
import app.storage.FeatureFlagPrefs;

public class FeatureFlagClient {
    public Context context;
    public FeatureFlagClient(Context c) {
        // Stores the application context rather than the given one, so holding the client does not
        // keep an activity alive.
        this.context = c.getApplicationContext();
    }

    public static String getVariant(String key) {
        FeatureFlagClient instance = InsightsManager.getInstance().getStringHelper();
        if (instance == null) {
            return null;
        }
        return instance.readVariant(key);
    }

    public static String getPayload(String key) {
        FeatureFlagClient instance = InsightsManager.getInstance().getStringHelper();
        if (instance == null) {
            return null;
        }
        return instance.readPayload(key);
    }

    public static Boolean isInTargetGroup(String key) {
        FeatureFlagClient instance = InsightsManager.getInstance().getStringHelper();
        if (instance == null) {
            return false;
        }
        return instance.readInTargetGroup(key);
    }

    public String readVariant(String key) {
        try {
            // A key with nothing stored reads as "{}". That object lacks featureFlagId, so the
            // parsed flag keeps an empty experimentType and this method returns null.
            String flagString = FeatureFlagPrefs.getFlag(context, key, "{}");
            JSONObject flagJson = new JSONObject(flagString);
            FeatureFlag flag = new FeatureFlag(flagJson);
            if (flag.experimentType.equals("multi-variate")) {
                return flag.variantId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String readPayload(String key) {
        try {
            String flagString = FeatureFlagPrefs.getFlag(context, key, "{}");
            JSONObject flagJson = new JSONObject(flagString);
            FeatureFlag flag = new FeatureFlag(flagJson);
            // The payload is returned only for users in the target group; otherwise, and on any
            // exception, the result is null.
            if (flag.inTargetGroup) {
                return flag.payload;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Boolean readInTargetGroup(String key) {
        try {
            String flagString = FeatureFlagPrefs.getFlag(context, key, "{}");
            JSONObject flagJson = new JSONObject(flagString);
            FeatureFlag flag = new FeatureFlag(flagJson);
            return flag.inTargetGroup;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
