/*
 * Turns incoming push data into system notifications and keeps push-related state in step with the
 * backend. handlePushMessage parses the message map into a NotificationPayload and drops ids it
 * has already seen. It then builds the notification and creates its channel. Glide loads the
 * optional large icon and then the big picture before notifyAndTrack posts the notification and
 * reports a "show" event. The singleton from getInstance holds the custom-data handler, and
 * dispatchCustomData calls it with the JSON that toBundle stored. Token registration and
 * small-icon setup both end in syncPushPermission, which reports the permission state only when it
 * differs from the stored value.
 */
package app.insights;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import plotline.sdk.ApiRequests;
import app.core.NotificationSettings;
import app.json.DebugLog;
import app.json.ViewUtils;
import app.push.ActivityMarker;
import app.push.CustomDataHandler;
import app.storage.SdkPrefs;
import app.story2.IntBox;
import app.story2.NotificationPayload;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationScheduler {
    public NotificationSettings settings = null;
    /**
     * Set through setListener; dispatchCustomData skips delivery while it is null.
     */
    public CustomDataHandler callback = null;

    public static NotificationScheduler instance = null;

    /**
     * Created lazily on first call; the static helpers route tracking and the custom-data handler
     * through this one object.
     */
    static public NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    /**
     * Reads the field through the singleton rather than through this object, so any instance
     * returns the shared settings.
     */
    public NotificationSettings getSettings() {
        return getInstance().settings;
    }

    /**
     * Registers the token, then re-reads the system notification setting and reports it if it
     * changed since the last stored value.
     */
    public void sendTokenEvent(Context context, String token, String tokenType) {
        ApiRequests.registerPushToken(context, token, tokenType);
        syncPushPermission(context);
    }

    /**
     * Hashes the text of a random UUID into an int, so repeated calls are unlikely to collide. The
     * value serves both as the PendingIntent request code and as the notification id, so
     * notifications do not replace each other.
     */
    public static int generateRequestCode() {
        return UUID.randomUUID().toString().hashCode();
    }

    /**
     * Reports the "show" action for a notification and its campaign.
     */
    public final void trackNotificationEvent(String notifId, String campaignId, Context context) {
        ApiRequests.trackPushNotification(context, notifId, campaignId, "show");
    }

    /**
     * Matching ignores case, so "high" and "HIGH" both give PRIORITY_HIGH. Null or an unknown word
     * such as "urgent" gives PRIORITY_DEFAULT. The builder priority only takes effect below
     * Android O; from O on, the channel importance governs.
     */
    public static int parsePriority(String priorityStr) {
        if (priorityStr == null) return Notification.PRIORITY_DEFAULT;

        switch (priorityStr.toUpperCase()) {
            case "MIN":    return Notification.PRIORITY_MIN;
            case "LOW":    return Notification.PRIORITY_LOW;
            case "HIGH":   return Notification.PRIORITY_HIGH;
            case "MAX":    return Notification.PRIORITY_MAX;
            default:       return Notification.PRIORITY_DEFAULT;
        }
    }

    /**
     * Color.parseColor throws on unknown text and also fails on null, so catching RuntimeException
     * covers both cases. For example, "#FF0000" yields opaque red and "xyz" yields COLOR_DEFAULT.
     */
    private static int parseColourOrDefault(String colour) {
        try {
            return Color.parseColor(colour);
        } catch (RuntimeException e) {
            return NotificationCompat.COLOR_DEFAULT;
        }
    }

    /**
     * Copies every payload field under a fixed key so the tapped notification carries it.
     * customData travels as a JSON string, which dispatchCustomData parses back.
     */
    public static Bundle toBundle(NotificationPayload payload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPlotline", payload.isSdkNotification);
        bundle.putString("notificationId", payload.notificationId);
        bundle.putString("campaignId", payload.campaignId);
        bundle.putString("title", payload.title);
        bundle.putString("message", payload.message);
        bundle.putString("subtitle", payload.subtitle);
        bundle.putString("summary", payload.summary);
        bundle.putString("channelId", payload.channelId);
        bundle.putString("channelName", payload.channelName);
        bundle.putString("channelDescription", payload.channelDescription);
        bundle.putString("image", payload.image);
        bundle.putString("iconImage", payload.iconImage);
        bundle.putString("smallIconBackgroundColour", payload.smallIconBackgroundColour);
        bundle.putString("deepLink", payload.deepLink);
        bundle.putString("androidNotificationPriority", payload.androidNotificationPriority);
        bundle.putString("customData", payload.customData.toString());
        return bundle;
    }

    /**
     * A tap opens ActivityMarker with the payload under the "bundle" extra. CLEAR_TOP with
     * SINGLE_TOP reuses an existing instance at the top of the stack instead of stacking a new
     * one.
     */
    public static void setContentIntent(Context context, NotificationCompat.Builder builder, NotificationPayload payload) {
        Intent intent = new Intent(context, ActivityMarker.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bundle", toBundle(payload));
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions take FLAG_UPDATE_CURRENT alone.
        int piFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The system ignores extras when it matches PendingIntents, so each notification gets a
        // fresh request code. With a fixed code, FLAG_UPDATE_CURRENT would overwrite an earlier
        // notification's payload.
        PendingIntent contentIntent = PendingIntent.getActivity(context, generateRequestCode(), intent, piFlags);
        builder.setContentIntent(contentIntent);
    }

    /**
     * Last step of the image chain. With an image URL the bitmap downloads asynchronously and the
     * notification is posted in the callback, after the caller has already returned. A failed
     * download still posts the notification, just without the big picture.
     */
    public static void showNotificationWithImage(Context context, NotificationCompat.Builder builder, NotificationPayload payload, NotificationManager manager) {
        if (!payload.image.isEmpty()) {
            Glide.with(context).asBitmap().load(payload.image).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // BigPictureStyle replaces the BigTextStyle set in handlePushMessage, and the
                    // summary becomes the expanded caption.
                    builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource).setSummaryText(payload.summary));
                    NotificationScheduler.getInstance().notifyAndTrack(context, builder, payload, manager);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    NotificationScheduler.getInstance().notifyAndTrack(context, builder, payload, manager);
                }
            });
        } else {
            getInstance().notifyAndTrack(context, builder, payload, manager);
        }
    }

    /**
     * First step of the image chain: loads the large icon when a URL is given. It always moves on
     * to showNotificationWithImage, whether the icon loaded, failed or was absent.
     */
    public static void showWithLargeIcon(Context context, NotificationCompat.Builder builder, NotificationPayload payload, NotificationManager manager) {
        if (!payload.iconImage.isEmpty()) {
            Glide.with(context).asBitmap().load(payload.iconImage).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    builder.setLargeIcon(resource);
                    showNotificationWithImage(context, builder, payload, manager);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    showNotificationWithImage(context, builder, payload, manager);
                }
            });
        } else {
            showNotificationWithImage(context, builder, payload, manager);
        }
    }

    /**
     * Channels exist only from Android O; before that the builder's channel id is ignored.
     * Creating a channel whose id already exists does not change its importance, so
     * IMPORTANCE_HIGH applies only the first time an id is created.
     */
    public static void createChannel(Context context, NotificationPayload payload) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(payload.channelId, payload.channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(payload.channelDescription);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notifManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reads the icon resource id saved by setSmallIcon; the default "0" means nothing was saved
     * and gives null. A non-numeric value throws NumberFormatException, which the catch in
     * handlePushMessage absorbs.
     */
    public final IntBox getSmallIconMeta(Context context) {
        int smallIcon = Integer.parseInt(SdkPrefs.getString(context,
                "notificationSmallIcon", "0"));
        return smallIcon != 0 ? new IntBox(smallIcon) : null;
    }

    /**
     * Posts under a random id, so every push adds a new notification, then reports it as shown.
     */
    public final void notifyAndTrack(Context context, NotificationCompat.Builder builder,
            NotificationPayload payload, NotificationManager manager) {
        manager.notify(generateRequestCode(), builder.build());
        getInstance().trackNotificationEvent(payload.notificationId, payload.campaignId, context);
    }

    /**
     * Parses the "customData" string written by toBundle and hands the object to the registered
     * handler; malformed JSON is only printed.
     */
    public void dispatchCustomData(Bundle bundle) {
        try {
            JSONObject customData = new JSONObject(bundle.getString("customData"));
            if (callback != null) {
                callback.handle(customData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full payload just to read its flag, so the same parsing as handlePushMessage
     * decides which messages belong to this code.
     */
    public static boolean isSdkPushMessage(Map<String, String> messageMap) {
        JSONObject payloadJson = ViewUtils.mapToJson(messageMap);
        NotificationPayload payload = new NotificationPayload(payloadJson);
        return payload.isSdkNotification;
    }

    public static void handlePushMessage(Context context, Map<String, String> messageMap) {
        JSONObject payloadJson = ViewUtils.mapToJson(messageMap);
        NotificationPayload payload = new NotificationPayload(payloadJson);

        // Check for duplicate notifications
        List<String> previousNotifications = SdkPrefs.getNotificationIds(context);
        // A repeat delivery of a notificationId already in the stored list returns here without
        // posting anything.
        if (!previousNotifications.isEmpty() && previousNotifications.contains(payload.notificationId)) {
            return;
        }
        // The id is recorded before the notification is built, so a later failure still marks it
        // as handled and a redelivery will not retry it.
        SdkPrefs.addNotificationId(context, payload.notificationId);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            // Falls back to the bundled default icon when no id was saved, and also logs the
            // missing id as an error.
            IntBox smallIconMeta = getInstance().getSmallIconMeta(context);
            int smallIconId = smallIconMeta != null && smallIconMeta.value != 0
                    ? smallIconMeta.value
                    : DrawableRes.defaultSmallIcon;
            if (smallIconMeta == null) {
                Log.e("Plotline", "Push Notification Meta Data not set.");
            }

            // A missing or unparseable smallIconBackgroundColour falls back to the default colour.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, payload.channelId)
                    .setContentTitle(payload.title)
                    .setContentText(payload.message)
                    .setSubText(payload.subtitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(payload.summary))
                    .setSmallIcon(smallIconId)
                    .setColor(parseColourOrDefault(payload.smallIconBackgroundColour))
                    .setPriority(parsePriority(payload.androidNotificationPriority))
                    .setAutoCancel(true);

            // The order matters: on Android O and later the channel must exist before notify runs,
            // and notify happens at the end of the image chain that showWithLargeIcon starts.
            setContentIntent(context, builder, payload);
            createChannel(context, payload);
            showWithLargeIcon(context, builder, payload, manager);
        } catch (Exception e) {
            DebugLog.log("Error scheduling notification: " + e.toString());
        }
    }

    /**
     * Stores the handler on the singleton, where dispatchCustomData reads it.
     */
    public static void setListener(CustomDataHandler cb) {
        getInstance().callback = cb;
    }

    /**
     * Saves the icon resource id as text for getSmallIconMeta, then syncs the permission state.
     */
    public static void setSmallIcon(Context context, IntBox smallIconMeta) {
        SdkPrefs.putString(context, "notificationSmallIcon",
                String.valueOf(smallIconMeta.value));
        syncPushPermission(context);
    }

    /**
     * Reports only changes. The stored value is compared first, and an absent value reads as false
     * because Boolean.parseBoolean("") is false. So a first call with false sends nothing. A first
     * call with true stores "true", sets the user attribute and updates consent.
     */
    public static void updatePermissionGranted(Context context, boolean granted) {
        try {
            boolean isPermissionGranted = Boolean.parseBoolean(
                    SdkPrefs.getString(context, "isPushPermissionGranted", ""));
            if (isPermissionGranted != granted) {
                JSONObject userProps = new JSONObject();
                SdkPrefs.putString(context, "isPushPermissionGranted",
                        String.valueOf(granted));
                userProps.put("isPushPermissionGranted", granted);
                InsightsManager.processUserAttributes(userProps);
                ApiRequests.updateConsent(granted);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads whether notifications are enabled for the app right now and passes that to
     * updatePermissionGranted.
     */
    public static void syncPushPermission(Context context) {
        boolean permissionGranted = NotificationManagerCompat.from(context).areNotificationsEnabled();
        updatePermissionGranted(context, permissionGranted);
    }

    /**
     * Starts ActivityMarker with a requestPermission flag, in the same "bundle" extra that
     * notification taps use. overridePendingTransition(0, 0) removes the transition animation, and
     * a null activity does nothing.
     */
    public static void requestPushPermission(Activity activity) {
        if (activity == null) return;
        Intent intent = new Intent(activity, ActivityMarker.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("requestPermission", true);
        intent.putExtra("bundle", bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the most specific notification settings screen the Android version supports; a null
     * activity does nothing.
     */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) return;

        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before O the app notification page is reached through the same action string, with
            // package and uid extras in place of EXTRA_APP_PACKAGE.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", activity.getPackageName());
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            // Below Lollipop there is no notification page, so this package's app details screen
            // opens instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
        }
        activity.startActivity(intent);
    }

    /**
     * Saves the token in preferences first, then registers it with the type "fcm" and syncs the
     * permission state.
     */
    public static void registerFcmToken(Context context, String fcmId) {
        InsightsManager.getInstance().getPreferences().setPushToken(fcmId);
        getInstance().sendTokenEvent(context, fcmId, "fcm");
    }

    /**
     * Adds one to the stored count (for example "2" becomes 3), reports it as a user attribute and
     * then saves it. A non-numeric stored value throws before anything is sent or saved, and the
     * exception is only printed.
     */
    public static void incrementPermissionCount(Context context) {
        try {
            String value = SdkPrefs.getString(context,
                    "pushPermissionCount", "0");
            int count = Integer.parseInt(value) + 1;
            JSONObject obj = new JSONObject();
            InsightsManager.processUserAttributes(obj.put("pushPermissionCount", count));
            SdkPrefs.putString(context, "pushPermissionCount",
                    String.valueOf(count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
