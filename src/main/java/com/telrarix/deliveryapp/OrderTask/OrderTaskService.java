/*
 * A foreground Android service that turns the order list passed to setOrderData into per-order
 * countdown timers, keyed by order id in the timers map. onStartCommand either stops the service,
 * cancels one order's timer, or goes foreground and calls scheduleTimers. An order whose ETA is
 * ahead gets a ReadyCountdown that chains into a DelayCountdown, and one whose ETA passed within
 * five minutes gets a single delay timer. A finishing timer posts a notification, starts
 * ServiceHandler with an action, removes its own entry and calls stopIfIdle, which shuts the
 * service down once the map is empty. setOrderData has to be called before the start intent,
 * because scheduleTimers reads the static orderData.
 */
package com.telrarix.deliveryapp.OrderTask;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.telrarix.deliveryapp.MainActivity;
import com.telrarix.deliveryapp.R;
import com.telrarix.deliveryapp.drawOverlay.ServiceHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class OrderTaskService extends Service {
  private  final HashMap<String, Runnable> runnables;
  /**
   * startTimer cancels any existing entry before putting a new one, so each order id has at most
   * one timer here, and the map's size decides when stopIfIdle shuts down.
   */
  private  final HashMap<String, CountDownTimer> timers = new HashMap<>();
  /**
   * Set in onCreate and cleared in shutdown; isRunning reads only this.
   */
  private static OrderTaskService instance;
  private   final Handler handler;
  /**
   * Static, so it outlives any one service instance and is read afresh on every scheduling start
   * intent.
   */
  private static ReadableMap orderData;
  private  final int retryCount;
  private Runnable tickRunnable;

  public OrderTaskService() {
    handler = new Handler(Looper.getMainLooper());
    runnables = new HashMap<>();
    retryCount = 0;
  }


  /**
   * Builds the persistent foreground notification and, on API 26+, creates the low-importance
   * channel that showNotification also posts to. Returns null if any step throws.
   */
  private Notification buildNotification() {
    Notification notification = null;
    try {
      Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
      int flag = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flag |= PendingIntent.FLAG_IMMUTABLE;
      }
      // Both notifications use request code 1234 with the same MainActivity intent, so with
      // FLAG_UPDATE_CURRENT they share one PendingIntent.
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 1234, notificationIntent, flag);
      NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

      String NOTIFICATION_CHANNEL_ID = "ORDER_TASK_CHANNEL_ID";

      String NOTIFICATION_CHANNEL_NAME = "ORDER_TASK_CHANNEL";
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        NotificationChannel notificationChannel =
          new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        mNotificationManager.createNotificationChannel(notificationChannel);
      }
      notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
        .setContentTitle("Example Rider")
        .setContentText("Order Service Activated!")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentIntent(pendingIntent)
        .setWhen(System.currentTimeMillis())
        .build();
    } catch (Exception ignored) {

    }
    return notification;
  }

  public static boolean isRunning() {
    boolean alive = false;
    try {
      // isAlive always returns true, so this reduces to whether instance is non-null, i.e. between
      // onCreate and shutdown.
      alive = instance != null && instance.isAlive();
    } catch (NullPointerException ignored) {
    }
    return alive;
  }

  public static void setOrderData(ReadableMap orderData) {
    OrderTaskService.orderData = orderData;
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * instance is cleared first so isRunning reports false at once, and timers are cancelled so none
   * fire after the service stops. shutdown can run twice, for example stopSelf followed by
   * onDestroy, and the second run finds an empty map.
   */
  private void shutdown() {
    instance = null;
    cancelAllTimers();
    stopForeground(true);
    stopSelf();
  }

  /**
   * Orders without an orderId still send the action, only without the "orderId" extra.
   */
  final void sendAction(String action, ReadableMap orderMap) {
    Intent intent = new Intent(getApplicationContext(), ServiceHandler.class);
    Bundle bundle = new Bundle();
    bundle.putString("action", action);
    if (orderMap.hasKey("orderId") && orderMap.getString("orderId") != null) {
      bundle.putString("orderId", orderMap.getString("orderId"));
    }
    intent.putExtras(bundle);
    getApplicationContext().startService(intent);
  }

  /**
   * Posts under id 12345, the same id as the foreground notification, so each call replaces the
   * visible text. An empty message falls back to a generic one, and FLAG_NO_CLEAR stops the user
   * from swiping it away.
   */
  final void showNotification(String last) {
    try {
      int flag = PendingIntent.FLAG_UPDATE_CURRENT;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flag |= PendingIntent.FLAG_IMMUTABLE;
      }
      PendingIntent pendingIntent = PendingIntent.getActivity(this, 1234, new Intent(getApplicationContext(), MainActivity.class), flag);
      NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      String NOTIFICATION_CHANNEL_ID = "ORDER_TASK_CHANNEL_ID";
      if (mNotificationManager != null) {
        Notification notification = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
          .setContentTitle("Example Rider")
          .setContentText(last.isEmpty() ? "Food is may be ready or delayed" : last)
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentIntent(pendingIntent)
          .setWhen(System.currentTimeMillis())
          .build();
        notification.flags = Notification.FLAG_NO_CLEAR;
        mNotificationManager.notify(12345, notification);
      }

    } catch (Exception ignored) {
    }
  }

  public void stopIfIdle() {
    if (timers.size() == 0) {
      shutdown();
    }
  }

  public void cancelAllTimers() {
    Log.d(getTag(), " came to removeCountDown");
    // Removal goes through the iterator to avoid ConcurrentModificationException while looping.
    // Null values would stay in the map, but startTimer never stores null.
    Iterator<Map.Entry<String, CountDownTimer>> iterator = timers.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, CountDownTimer> entry = iterator.next();
      String orderId = entry.getKey();
      CountDownTimer timer = entry.getValue();
      if (timer != null) {
        timer.cancel();
        iterator.remove();
        Log.d(getTag(), orderId + " removeAllCountDown");
      }
    }

  }

  public void cancelTimer(String orderId) {
    Log.d(getTag(), orderId + " came to removeCountDown");
    // An unknown order id is a no-op.
    if (timers.containsKey(orderId)) {
      CountDownTimer timer = timers.get(orderId);
      if (timer != null) {
        Log.d(getTag(), orderId + " removeCountDown");
        timer.cancel();
        timers.remove(orderId);
      }
    }
  }

  public void startTimer(String orderId, CountDownTimer timer) {
    // Cancelling first means a re-sent start intent replaces an order's running timer instead of
    // leaving two. A null timer just cancels.
    cancelTimer(orderId);
    if (timer != null) {
      timers.put(orderId, timer);
      timer.start();
    }
  }

  public void scheduleTimers() {
    if (orderData != null && orderData.hasKey("tasks") && Objects.requireNonNull(orderData.getArray("tasks")).size() > 0) {
      ReadableArray ordersArray = orderData.getArray("tasks");
      for (int i = 0, length = ordersArray.size(); i < length; i++) {
        if (ordersArray.getMap(i) != null) {
          ReadableMap orderMap = ordersArray.getMap(i);
          // Orders without an orderId fall back to the "ORDER_ID_" prefix plus their array index.
          String orderId = "ORDER_ID_" + i;
          if (orderMap.hasKey("orderId") && orderMap.getString("orderId") != null) {
            orderId = orderMap.getString("orderId");
          }
          long eta = 0;
          if (orderMap.hasKey("orderReadyETAInEpoch") && orderMap.getString("orderReadyETAInEpoch") != null) {
            // The ETA arrives as a string of epoch milliseconds, and a non-numeric string throws
            // NumberFormatException out of scheduleTimers.
            eta = Long.parseLong(orderMap.getString("orderReadyETAInEpoch"));
          }
          long currentTime = System.currentTimeMillis();
          Log.d(getTag(), "eta before" + orderId + " is " + eta);
          // A missing or zero ETA skips the order entirely, so it gets no timer.
          if (eta > 0) {
            Log.d(getTag(), "etaCasted " + orderId + " is " + eta);
            long diffTime = eta - currentTime;
            Log.d(getTag(), "diffTime notification " + orderId + " is " + diffTime);
            String idSuffix = null;
            // Only ids longer than two characters get a suffix, e.g. "A1234" gives "34". Shorter
            // ids still send actions but show no notification.
            if (!orderId.isEmpty() && orderId.length() > 2) {
              idSuffix = orderId.substring(Math.max(orderId.length() - 2, 0));
            }
            if (diffTime > 0) {
              // normal one - active
              int secondDelay = 5 * 60 * 1000;
              if (orderMap.hasKey("secondDelay") && orderMap.getInt("secondDelay") > 0) {
                secondDelay = orderMap.getInt("secondDelay");
              }
              // The ready timer runs 30 seconds past the ETA, e.g. an ETA 10 minutes away fires
              // FOOD_MAYBE after 10m30s.
              ReadyCountdown readyCountdown = new ReadyCountdown(this, diffTime + 30 * 1000, 1000, idSuffix, orderMap, orderId, secondDelay);
              startTimer(orderId, readyCountdown);
            } else {
              // ETA passed less than 5 minutes ago: report the delay once those 5 minutes are up
              if (diffTime > -300000L) {
                // E.g. an ETA 2 minutes past gives diffTime -120000 and a 180000 ms timer, five
                // minutes after the ETA. An ETA more than five minutes past gets no timer.
                long diffTimeDelayed = 300000 - Math.abs(diffTime);
                Log.d(getTag(), "diffTimeDelayed notification " + orderId + " is " + diffTimeDelayed);
                final String delayedOrderId = orderId;
                final String delayedIdSuffix = idSuffix;
                // Does the same work as DelayCountdown.onFinish, capturing final copies of the id
                // and suffix because an anonymous class needs effectively final locals.
                CountDownTimer alreadyDelayedOne = new CountDownTimer(diffTimeDelayed, 1000) {
                  @Override
                  public void onTick(long millisUntilFinished) {
                    // no need
                  }

                  @Override
                  public void onFinish() {
                    Log.d(getTag(), "FOOD_DELAY Only notification " + System.currentTimeMillis());
                    if (delayedIdSuffix != null) {
                      showNotification("OrderID ending with xxxx" + delayedIdSuffix + " getting delayed!");
                    }
                    sendAction("FOOD_DELAY", orderMap);
                    cancelTimer(delayedOrderId);
                    stopIfIdle();
                  }
                };
                startTimer(orderId, alreadyDelayedOne);
              }
            }
          }
        }
      }
      // If no order got a timer, the service stops straight away.
      stopIfIdle();
    }

  }
  @Override
    public void onCreate()  {
      try {
        super.onCreate();
        // Records the live instance that isRunning reports on.
        instance = this;
      }
      catch (Exception e){
        Log.e(getTag(),  String.valueOf(e));
      }
    }
    @Override
    public void onDestroy() {
      handler.removeCallbacks(tickRunnable);
      shutdown();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // The system can deliver a null intent when it restarts a START_STICKY service after killing
      // it; that path shuts down rather than rescheduling.
      if (intent !=null) {
          if(intent.getAction().isEmpty()){
            shutdown();
            return Service.START_NOT_STICKY;
          }
          Log.e(getTag(), "Action "+  intent.getAction());
          if ("action_stop_listen".equals(intent.getAction())) {
            shutdown();
            Log.d(getTag(),  "stop service called onStartCommand");
            return Service.START_NOT_STICKY;
          }
          if ("ACTION_STOP_RUNNABLE_LISTEN".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Cancels a single order whose "waybill" extra matches a timers key; a missing or
            // empty waybill stops the whole service.
            if(extras == null || extras.isEmpty()|| extras.getString("waybill").isEmpty()) {
              shutdown();
              Log.d(getTag(),  "ACTION_STOP_RUNNABLE_LISTEN stop service called onStartCommand");
              return Service.START_NOT_STICKY;
            }
            String wayBill = extras.getString("waybill");
            cancelTimer(wayBill);
            Log.d(getTag(),  "wayBill : "+wayBill);
              if(timers.size()==0) {
                shutdown();
                Log.d(getTag(), "ACTION_STOP_RUNNABLE_LISTEN stop service called on intent extras");
                return START_NOT_STICKY;
            }
              return Service.START_STICKY;
          }
          Log.d(getTag(), "service started onStartCommand");
          Notification notification = buildNotification();
          notification.flags = Notification.FLAG_NO_CLEAR;
          // Below API 33 the two-argument startForeground is used; API 33+ declares the
          // short-service foreground type.
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(12345, notification);
          }
          else{

            startForeground(12345,notification , ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE );
          }
          // Runs after startForeground so the service is already foreground while timers are set
          // up. Each such start intent rebuilds every order's timer from its current ETA.
          scheduleTimers();
          return Service.START_STICKY;
      }else{
        shutdown();
        return Service.START_NOT_STICKY;
      }
    }

    private boolean isAlive() {
      return true;
    }

    /**
     * Shared log tag, also used by ReadyCountdown and DelayCountdown.
     */
    public String getTag() {
    return "OrderTaskService";
    }
}
