// Stand-in for the push service (FCM) and for what OneSignal does once its app id is set: that set-up fetches the
// parameters of OneSignal's back end, which no run here may reach. So this hands a received push to OneSignal as
// its push receiver and notification worker do, in OneSignal's package: OneSignal's own code registers the
// notification service extension named in the manifest and builds the event; the app's extension handles it.
package com.onesignal;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

public final class StandInPushService {
  private StandInPushService() {}

  /** Delivers one push, given as the data bundle the push service carries, and returns once it is handled. */
  public static void deliver(Context context, Bundle data) throws InterruptedException {
    OneSignal.initWithContext(context);
    OSNotificationController.setupNotificationServiceExtension(context);
    JSONObject payload = NotificationBundleProcessor.bundleAsJSONObject(data);
    Thread worker = new Thread(() -> {
      OSNotification notification = new OSNotification(null, payload, 0);
      OSNotificationController controller =
          new OSNotificationController(context, notification, payload, false, true, System.currentTimeMillis() / 1000);
      OneSignal.remoteNotificationReceivedHandler.remoteNotificationReceived(
          context, new OSNotificationReceivedEvent(controller, notification));
    });
    worker.start();
    worker.join();
  }
}
