package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.push.ActivityMarker;
import app.storage.SdkPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: push token, notification, tap, permission and settings. */
public class PushTest extends SdkTestBase {

    /** A push service's data message, every key the payload reads. */
    private Map<String, String> message(String id) {
        Map<String, String> m = new HashMap<>();
        String[] kv = {"isPlotline", "true", "notificationId", id, "campaignId", "c1", "title", "Your order",
                "message", "is on the way", "subtitle", "", "summary", "", "channelId", "orders", "channelName", "Orders",
                "channelDescription", "", "image", "", "iconImage", "", "smallIconBackgroundColour", "#FF0000",
                "deepLink", "deliveryapp://orders/7", "androidNotificationPriority", "HIGH", "iOSNotificationPriority", "",
                "iOSRelevanceScore", "1", "customData", "{\"orderId\":\"7\"}"};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void tokenIsRegisteredOncePerUser() {
        initSdk();
        NotificationScheduler.registerFcmToken(app, "tok-1");
        await(() -> "user-1".equals(SdkPrefs.getString(app, "lastKnownUserIdfcm", "")));
        assertEquals("tok-1", SdkPrefs.getString(app, "fcmToken", ""));
        assertEquals("fcm", backend.received("push-token").get(0).optString("platform"));
        await(() -> count("Default: Push Token Registered") == 1);
        NotificationScheduler.registerFcmToken(app, "tok-1");
        NotificationScheduler.registerFcmToken(app, "tok-2");
        await(() -> backend.received("push-token").size() == 2 && "tok-2".equals(SdkPrefs.getString(app, "fcmToken", "")));
        assertEquals(2, backend.received("push-token").size());
    }

    @Test
    public void sdkMessageIsPostedOnceAndTracked() {
        initSdk();
        assertTrue(NotificationScheduler.isSdkPushMessage(message("n1")));
        assertFalse(NotificationScheduler.isSdkPushMessage(new HashMap<>()));
        NotificationScheduler.handlePushMessage(app, message("n1"));
        NotificationScheduler.handlePushMessage(app, message("n1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("orders", posted.getChannelId());
        await(() -> !backend.received("push-notification").isEmpty());
        assertEquals("show", backend.received("push-notification").get(0).optString("actionType"));
        assertTrue(SdkPrefs.getNotificationIds(app).contains("n1"));
    }

    @Test
    public void messageWithoutIconColourIsStillPosted() {
        initSdk();
        Map<String, String> m = message("n3");
        m.put("smallIconBackgroundColour", "");
        NotificationScheduler.handlePushMessage(app, m);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void tapTracksTheClickOpensTheLinkAndHandsOverCustomData() throws Exception {
        initSdk();
        JSONObject[] custom = new JSONObject[1];
        NotificationScheduler.setListener(data -> custom[0] = data);
        NotificationScheduler.handlePushMessage(app, message("n2"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity marker = Robolectric.buildActivity(ActivityMarker.class, tap).setup().get();
        assertTrue(marker.isFinishing());
        assertEquals("deliveryapp://orders/7", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("7", custom[0].getString("orderId"));
        await(() -> backend.received("push-notification").stream().anyMatch(b -> b.optString("actionType").equals("click")));
    }

    @Test
    public void permissionRequestAndSettingsGoThroughTheirScreens() {
        initSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationScheduler.requestPushPermission(host);
        Intent request = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityMarker.class.getName(), request.getComponent().getClassName());
        Robolectric.buildActivity(ActivityMarker.class, request).setup();
        assertEquals("1", SdkPrefs.getString(app, "pushPermissionCount", ""));
        NotificationScheduler.openNotificationSettings(host);
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertNotNull(settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void grantedPermissionIsSentAsAttributeAndConsent() {
        initSdk();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        NotificationScheduler.syncPushPermission(app);
        await(() -> !backend.received("consent").isEmpty());
        assertTrue(backend.received("consent").get(0).optBoolean("granted"));
        assertEquals("true", SdkPrefs.getString(app, "isPushPermissionGranted", ""));
    }
}
