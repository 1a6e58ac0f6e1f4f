/*
 * Restyles each incoming OneSignal push before it is shown. It takes a mutable copy of the
 * notification and attaches a NotificationCompat extender that sets the accent color, colors the
 * title and body text, and sets an auto-dismiss timeout. It then logs the payload and hands the
 * copy back through complete. The extender runs later, when the notification is built, and reads
 * the title and body from the original notification captured in its closure.
 */
package com.telrarix.deliveryapp.RNOneSignalNotificationService;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.onesignal.OSMutableNotification;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import java.math.BigInteger;

public class RNOneSignalNotificationModule extends ReactContextBaseJavaModule implements OneSignal.OSRemoteNotificationReceivedHandler {

    /**
     * Null when OneSignal creates the object through the no-argument constructor;
     * remoteNotificationReceived never reads it.
     */
    private final ReactApplicationContext reactContext;

    public RNOneSignalNotificationModule(ReactApplicationContext reactContext) {

        super(reactContext);
        this.reactContext = reactContext;
    }

    /** OneSignal creates the extension named in the manifest through this constructor. */
    public RNOneSignalNotificationModule() {
        this(null);
    }

    @Override
    @ReactMethod
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();
        // The received notification is not altered directly; every change goes onto this copy.
        OSMutableNotification mutableNotification = notification.mutableCopy();

         mutableNotification.setExtender(new NotificationCompat.Extender() {
             @Override
             public NotificationCompat.Builder extend(NotificationCompat.Builder extender) {

                 // intValue keeps the low 32 bits, turning the eight-digit hex ARGB value into the
                 // signed int that setColor takes.
                 BigInteger hexBigInteger = new BigInteger("FF00FF00",16);

                 // Sets the notification color to this hex color (green).
                 extender.setColor(hexBigInteger.intValue());

                 // With no title, the builder keeps its own title. Otherwise the span runs from 0
                 // to the title's length, coloring every character.
                 if (notification.getTitle() != null) {
                     Spannable titleSpanText = new SpannableString(notification.getTitle());
                     titleSpanText.setSpan(new ForegroundColorSpan(Color.RED), 0, notification.getTitle().length(), 0);
                     extender.setContentTitle(titleSpanText);
                 }

                 // The span covers the whole body; for example, a 12-character body is colored
                 // from index 0 to 12.
                 Spannable contentSpanText = new SpannableString(notification.getBody());
                 contentSpanText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, notification.getBody().length(), 0);
                 extender.setContentText(contentSpanText);

                 // The timeout is in milliseconds, so a notification still showing is dismissed
                 // after 30 seconds.
                 extender.setTimeoutAfter(30000L);

                 return extender;
             }
         });

        Log.i("OneSignalExample SuperApp", "Received Notification Data: " + notification.toJSONObject());
        // Completing with the copy rather than the original is what makes the extender's styling
        // apply when OneSignal displays it.
        notificationReceivedEvent.complete(mutableNotification);
    }

    @Override
    public String getName() {
        return "RNOneSignalNotification";
    }
}
