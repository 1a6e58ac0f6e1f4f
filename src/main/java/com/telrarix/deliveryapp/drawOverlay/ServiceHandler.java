package com.telrarix.deliveryapp.drawOverlay;

import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Forwards the events of OrderTaskService and FloatingWidgetService (the intent's extras: action,
 * orderId, the overlay's payload and outcome) to the JS app's headless task "ServiceHandler", which
 * may run while the app is in the foreground.
 */
public class ServiceHandler extends HeadlessJsTaskService {

  @Override
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return new HeadlessJsTaskConfig("ServiceHandler", Arguments.fromBundle(intent.getExtras()), 5000, true);
  }
}
