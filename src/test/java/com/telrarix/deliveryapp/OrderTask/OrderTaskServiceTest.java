package com.telrarix.deliveryapp.OrderTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telrarix.deliveryapp.DeliveryAppPackage;
import com.telrarix.deliveryapp.drawOverlay.RNDrawOverlayModule;
import com.telrarix.deliveryapp.drawOverlay.ServiceHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

/** Order reminders run as the JS app starts them through RNDrawOverlayModule, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class OrderTaskServiceTest {
  private Application app;
  private RNDrawOverlayModule module;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    for (NativeModule m : new DeliveryAppPackage().createNativeModules(new ReactApplicationContext(app))) {
      if (m instanceof RNDrawOverlayModule) module = (RNDrawOverlayModule) m;
    }
  }

  private static JavaOnlyMap task(String orderId, long etaFromNow, int secondDelay) {
    return JavaOnlyMap.of("orderId", orderId,
        "orderReadyETAInEpoch", String.valueOf(System.currentTimeMillis() + etaFromNow), "secondDelay", secondDelay);
  }

  /** The module hands the orders over and starts the service; Android would then run the intent it sent. */
  private ServiceController<OrderTaskService> start(JavaOnlyMap... tasks) {
    module.startOrderTask(JavaOnlyMap.of("tasks", JavaOnlyArray.of((Object[]) tasks)));
    return Robolectric.buildService(OrderTaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
  }

  private static void idle(long seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private String shownText() {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(manager).getNotification(12345).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
  }

  /** The next event handed to ServiceHandler: its action and order id, or null if none. */
  private String nextEvent() {
    Intent intent = shadowOf(app).getNextStartedService();
    if (intent == null) return null;
    assertEquals(ServiceHandler.class.getName(), intent.getComponent().getClassName());
    return intent.getStringExtra("action") + " " + intent.getStringExtra("orderId");
  }

  @Test
  public void remindsFoodMayBeReadyThirtySecondsAfterEtaThenDelayed() {
    ServiceController<OrderTaskService> service = start(task("AB1234", 60_000, 120_000), task("CD5678", 3_600_000, 0));
    assertEquals("Order Service Activated!", shownText());
    assertTrue(OrderTaskService.isRunning());

    idle(85);
    assertNull(nextEvent());
    idle(10);
    assertEquals("OrderID ending with xxxx34 may be ready!", shownText());
    Intent maybe = shadowOf(app).peekNextStartedService();
    assertEquals("FOOD_MAYBE AB1234", nextEvent());

    idle(110);
    assertNull(nextEvent());
    idle(10);
    assertEquals("OrderID ending with xxxx34 getting delayed!", shownText());
    assertEquals("FOOD_DELAY AB1234", nextEvent());
    assertFalse(shadowOf(service.get()).isStoppedBySelf());

    // ServiceHandler hands the event to the JS app's headless task; it holds a wake lock until JS has run it.
    Robolectric.buildService(ServiceHandler.class, maybe).create().startCommand(0, 1);
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void stopsOneOrderByWaybillThenAll() {
    ServiceController<OrderTaskService> service = start(task("AB1234", 60_000, 60_000), task("CD5678", 60_000, 60_000));

    module.stopOrderTaskFor("AB1234");
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    idle(95);
    assertEquals("FOOD_MAYBE CD5678", nextEvent());
    assertNull(nextEvent());
    assertFalse(shadowOf(service.get()).isStoppedBySelf());

    module.stopOrderTask();
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    idle(600);
    assertNull(nextEvent());
  }

  @Test
  public void etaPassedGivesOnlyTheDelayedReminderFiveMinutesAfterIt() {
    // 2 minutes late: delayed at 5 minutes after the ETA; 6 minutes late, or no ETA: no reminder at all.
    ServiceController<OrderTaskService> service = start(task("EF9012", -120_000, 60_000), task("GH3456", -360_000, 60_000),
        JavaOnlyMap.of("orderId", "IJ7890"));
    idle(175);
    assertNull(nextEvent());
    idle(10);
    assertEquals("FOOD_DELAY EF9012", nextEvent());
    assertNull(nextEvent());
    // The last timer done, the service stops.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
    assertFalse(OrderTaskService.isRunning());
  }
}
