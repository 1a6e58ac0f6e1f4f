package com.telrarix.deliveryapp.drawOverlay;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.telrarix.deliveryapp.OrderTask.OrderTaskService;

/**
 * The JS app's way to the two foreground services: it hands the overlay's action and payload to
 * FloatingWidgetService and the orders to OrderTaskService, and starts or stops them. The services
 * reach the React context through getReactContext().
 */
public class RNDrawOverlayModule extends ReactContextBaseJavaModule {
  private static ReactApplicationContext reactContext;

  public RNDrawOverlayModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  public static Context getReactContext() {
    return reactContext;
  }

  @Override
  public String getName() {
    return "RNDrawOverlayModule";
  }

  /** Shows the overlay of action ("order-accept", "KITCHEN-READY", "DYNAMIC_OVERLAY_ACTION", ...) over other apps. */
  @ReactMethod
  public void showOverlay(String action, ReadableMap payload) {
    FloatingWidgetService.setAction(action);
    FloatingWidgetService.setPayload(payload);
    ContextCompat.startForegroundService(reactContext, new Intent(reactContext, FloatingWidgetService.class));
  }

  @ReactMethod
  public void hideOverlay() {
    reactContext.stopService(new Intent(reactContext, FloatingWidgetService.class));
  }

  /** Starts the reminders of orderData {tasks: [{orderId, orderReadyETAInEpoch, secondDelay}]}. */
  @ReactMethod
  public void startOrderTask(ReadableMap orderData) {
    OrderTaskService.setOrderData(orderData);
    ContextCompat.startForegroundService(reactContext, orderTaskIntent("action_start_listen"));
  }

  @ReactMethod
  public void stopOrderTask() {
    reactContext.startService(orderTaskIntent("action_stop_listen"));
  }

  /** Stops the reminders of one order, the service too once none is left. */
  @ReactMethod
  public void stopOrderTaskFor(String waybill) {
    reactContext.startService(orderTaskIntent("ACTION_STOP_RUNNABLE_LISTEN").putExtra("waybill", waybill));
  }

  private Intent orderTaskIntent(String action) {
    return new Intent(action).setClass(reactContext, OrderTaskService.class);
  }
}
