/*
 * Builds a push notification's content from a JSON object of mostly string fields: a flag saying
 * whether the notification belongs to this SDK, ids, texts, channel settings, images, a deep link,
 * priorities and a custom-data object. Fields are read in order, and the first failure leaves
 * every remaining field at its default.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPayload {

    public boolean isSdkNotification = false;
    public String notificationId = "";
    public String campaignId = "";
    public String title = "";
    public String message = "";
    public String subtitle = "";
    public String summary = "";
    public String channelId = "";
    public String channelName = "";
    public String channelDescription = "";
    public String image = "";
    public String iconImage = "";
    public String smallIconBackgroundColour = "";
    public String deepLink = "";
    public String androidNotificationPriority = "";
    public String iOSNotificationPriority = "";
    public Double iOSRelevanceScore = 1.0;
    public JSONObject customData = new JSONObject();

    public NotificationPayload(JSONObject data) {
        try {

            // The flag may be a JSON boolean or a string, where Boolean.parseBoolean accepts
            // "true" in any case and treats other text as false. A number leaves it false, and a
            // missing key throws here, so no other field is read.
            if (data.get("isPlotline") instanceof Boolean) {
                this.isSdkNotification = data.getBoolean("isPlotline");
            } else if (data.get("isPlotline") instanceof String) {
                this.isSdkNotification = Boolean.parseBoolean(data.getString("isPlotline"));
            }
            this.notificationId = data.getString("notificationId");
            this.campaignId = data.getString("campaignId");
            this.title = data.getString("title");
            this.message = data.getString("message");
            this.subtitle = data.getString("subtitle");
            this.summary = data.getString("summary");
            this.channelId = data.getString("channelId");
            this.channelName = data.getString("channelName");
            this.channelDescription = data.getString("channelDescription");
            this.image = data.getString("image");
            this.iconImage = data.getString("iconImage");
            this.smallIconBackgroundColour = data.getString("smallIconBackgroundColour");
            this.deepLink = data.getString("deepLink");
            this.androidNotificationPriority = data.getString("androidNotificationPriority");
            this.iOSNotificationPriority = data.getString("iOSNotificationPriority");
            this.iOSRelevanceScore = data.getDouble("iOSRelevanceScore");
            // customData arrives as a JSON string and is parsed a second time; text that is not a
            // JSON object throws and keeps the empty default.
            String customDataStr = data.getString("customData");
            this.customData = new JSONObject(customDataStr);
        } catch (JSONException e) {

        }
    }
}
