package app.story2;

import android.content.Context;

import java.util.UUID;

import app.storage.SdkPrefs;

/**
 * The end user and device the SDK reports: the host's user id (sent as ref-id, empty while
 * anonymous) and a device id made once and kept in the SDK preferences.
 */
public class Preferences {
    public String userId = "";
    public String deviceId = "";
    public String pushToken = "";

    /**
     * Called by InsightsManager.initialize with the host's user id; a null context or id keeps
     * what is loaded.
     */
    public void setup(Context context, String uid) {
        load(context);
        if (uid != null) {
            userId = uid;
        }
    }

    /**
     * Reads the stored ids, making and storing a device id on first use.
     */
    public void load(Context context) {
        if (context == null) return;
        userId = SdkPrefs.getString(context, "userId", userId);
        deviceId = SdkPrefs.getString(context, "deviceId", "");
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SdkPrefs.putString(context, "deviceId", deviceId);
        }
    }

    /**
     * Stores the current user once init is done, so calls made later from a bare context (push)
     * report the same user.
     */
    public void initialize(Context context) {
        SdkPrefs.putString(context, "userId", userId);
        SdkPrefs.putString(context, "deviceId", deviceId);
    }

    public String getUserId() { return userId; }

    public String getCurrentUserId() { return userId; }

    public String getRefId() { return userId; }

    public String getDeviceId() { return deviceId; }

    public boolean isCurrentUser(String id) { return userId.equals(id); }

    public void setPushToken(String token) { pushToken = token; }
}
