package com.telrarix.deliveryapp.drawOverlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telrarix.deliveryapp.DeliveryAppPackage;
import com.telrarix.deliveryapp.MainActivity;
import com.telrarix.deliveryapp.OrderTask.OrderTaskService;
import com.telrarix.deliveryapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Draw-over-apps alerts shown as the JS app asks RNDrawOverlayModule for them, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWidgetServiceTest {
  private Application app;
  private RNDrawOverlayModule module;
  private ServiceController<FloatingWidgetService> service;
  private final List<ShadowMediaPlayer> sounds = new ArrayList<>();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    for (NativeModule m : new DeliveryAppPackage().createNativeModules(new ReactApplicationContext(app))) {
      if (m instanceof RNDrawOverlayModule) module = (RNDrawOverlayModule) m;
    }
    // Robolectric's media player plays any sound for a second.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
  }

  /** The module hands action and payload over and starts the service; Android then runs the intent. Returns the overlay. */
  private View show(String action, JavaOnlyMap payload) {
    if (service != null && stopped()) service.destroy(); // as Android does once a service has stopped itself
    module.showOverlay(action, payload);
    service = Robolectric.buildService(FloatingWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    idle(0);
    List<View> views = windowViews();
    return views.isEmpty() ? null : views.get(0);
  }

  private List<View> windowViews() {
    WindowManager wm = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
    return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
  }

  private static void idle(long seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static String text(View overlay, int id) {
    return ((TextView) overlay.findViewById(id)).getText().toString();
  }

  private static boolean shown(View overlay, int id) {
    return overlay.findViewById(id).getVisibility() == View.VISIBLE;
  }

  private boolean stopped() {
    return shadowOf(service.get()).isStoppedBySelf();
  }

  private ShadowVibrator vibrator() {
    return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
  }

  /** The extras handed to ServiceHandler, or null if it was not started. */
  private Bundle handedToServiceHandler() {
    Intent intent = shadowOf(app).getNextStartedService();
    if (intent == null) return null;
    assertEquals(ServiceHandler.class.getName(), intent.getComponent().getClassName());
    return intent.getExtras();
  }

  private void assertAppOpened() {
    Intent intent = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  private static void swipe(View view, float fromX, float toX) {
    long t = SystemClock.uptimeMillis();
    float y = view.getHeight() / 2f;
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, y, 0));
  }

  private static JavaOnlyMap offer(boolean onTrip) {
    return JavaOnlyMap.of("orderId", "AB1234", "pickupDistance", 1.5, "lmDistance", 1.25, "dropDistance", 3.4,
        "noOfPickupsInBatch", 2, "noOfOrdersInBatch", 1, "onTrip", onTrip,
        "orders", JavaOnlyArray.of(JavaOnlyMap.of("rainSurgeMessage", "Rain bonus +20", "demandSurgeMessage", "")),
        "potentialEarning", JavaOnlyArray.of(JavaOnlyMap.of("potentialEarning", 1234.5, "earningsComponent",
            JavaOnlyArray.of(JavaOnlyMap.of("display", "Base pay", "amount", 1000), JavaOnlyMap.of("display", "Surge", "amount", 0)))));
  }

  @Test
  public void newOrderOfferShowsItsDataAndSwipeAcceptsIt() {
    View overlay = show("order-accept", offer(false));
    assertEquals("2 Pickups", text(overlay, R.id.pickUpCount));
    assertEquals("1 Order", text(overlay, R.id.orderCount));
    assertEquals("1.50 kms", text(overlay, R.id.pickUpDistanceKms));
    assertEquals("4.65 kms", text(overlay, R.id.dropDistanceKms));
    assertEquals("₹1,234.50", text(overlay, R.id.expectedAmount));
    assertEquals("Rain bonus +20", text(overlay, R.id.rainSurgeText));
    // An empty surge note shows the row with its own text; an absent one hides it.
    assertTrue(shown(overlay, R.id.zoneDemandSurgeView));
    assertEquals("High demand in your zone", text(overlay, R.id.zoneDemandSurgeText));
    assertFalse(shown(overlay, R.id.clientSurgeView));
    assertTrue(shown(overlay, R.id.timer_box));
    assertFalse(shown(overlay, R.id.JITLayout));
    // The earnings breakdown opens on a tap: a row per component, an amount only above zero.
    ViewGroup breakdown = overlay.findViewById(R.id.expandedList);
    assertFalse(shown(overlay, R.id.expandedList));
    overlay.findViewById(R.id.expandIcon).performClick();
    assertTrue(shown(overlay, R.id.expandedList));
    assertEquals(2, breakdown.getChildCount());
    assertEquals("Base pay", text(breakdown.getChildAt(0), R.id.displayName));
    assertEquals("₹1,000.00", text(breakdown.getChildAt(0), R.id.displayAmount));
    assertEquals("", text(breakdown.getChildAt(1), R.id.displayAmount));
    // The alert: its sound playing, the vibration repeating.
    assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(0).getState());
    assertArrayEquals(new long[] {0, 1000, 1000}, vibrator().getPattern());
    assertEquals(0, vibrator().getRepeat());

    idle(12);
    View swipeButton = overlay.findViewById(R.id.swipeButton);
    swipe(swipeButton, 10, swipeButton.getWidth() / 2f);
    assertNull(handedToServiceHandler());
    swipe(swipeButton, 10, swipeButton.getWidth());

    Bundle accepted = handedToServiceHandler();
    assertEquals("order-accept", accepted.getString("action"));
    assertTrue(accepted.getBoolean("accepted"));
    assertEquals(18, accepted.getInt("timeLeft"));
    assertEquals("AB1234", accepted.getString("orderId"));
    assertEquals(2.0, accepted.getDouble("noOfPickupsInBatch"), 0);
    assertEquals("Rain bonus +20", ((Bundle) ((List<?>) accepted.getSerializable("orders")).get(0)).getString("rainSurgeMessage"));
    assertAppOpened();
    assertTrue(stopped());
    assertEquals(ShadowMediaPlayer.State.END, sounds.get(0).getState());
    assertFalse(vibrator().isVibrating());
  }

  @Test
  public void offerWithEmptyOrderAndEarningListsIsStillShown() {
    JavaOnlyMap payload = offer(false);
    payload.putArray("orders", new JavaOnlyArray());
    payload.putArray("potentialEarning", JavaOnlyArray.of(JavaOnlyMap.of("potentialEarning", 50.0, "earningsComponent", new JavaOnlyArray())));
    View overlay = show("order-accept", payload);
    assertFalse(stopped());
    assertEquals("1.50 kms", text(overlay, R.id.pickUpDistanceKms));
    assertEquals("₹50.00", text(overlay, R.id.expectedAmount));
  }

  @Test
  public void offerEndsByTapOnCardCloseOrTimeOut() {
    // On a trip the offer has no timer; a tap on the card opens the app, not accepted.
    View overlay = show("order-accept", offer(true));
    assertTrue(shown(overlay, R.id.JITLayout));
    assertFalse(shown(overlay, R.id.timer_box));
    overlay.findViewById(R.id.contentBox).performClick();
    assertFalse(handedToServiceHandler().getBoolean("accepted"));
    assertAppOpened();
    assertTrue(stopped());

    show("order-accept", offer(false)).findViewById(R.id.top_close_activity_button).performClick();
    assertTrue(stopped());
    assertNull(handedToServiceHandler());

    show("order-accept", offer(false));
    idle(29);
    assertFalse(stopped());
    idle(2);
    assertTrue(stopped());
    assertNull(handedToServiceHandler());
    assertNull(shadowOf(app).getNextStartedActivity());
  }

  @Test
  public void foodAlertsShowTheirTextsAndHandTheTapOn() {
    JavaOnlyMap payload = JavaOnlyMap.of("orderId", "AB1234");
    View overlay = show("FOOD_MAYBE", payload);
    assertEquals("Food might be ready now!", text(overlay, R.id.titleFood));
    assertEquals("Check now", text(overlay, R.id.button_stop));
    assertEquals(R.drawable.food_may_be_ready1, shadowOf(((ImageView) overlay.findViewById(R.id.foodReady)).getDrawable()).getCreatedFromResId());
    assertEquals(-1, vibrator().getRepeat());
    overlay.findViewById(R.id.button_stop).performClick();
    Bundle tapped = handedToServiceHandler();
    assertEquals("AB1234", tapped.getString("orderId"));
    assertAppOpened();
    assertTrue(stopped());

    // A delay notice only closes on a tap.
    overlay = show("FOOD_DELAY", payload);
    assertEquals("Please wait until your order gets ready.", text(overlay, R.id.foodText));
    overlay.findViewById(R.id.contentFoodReadyBox).performClick();
    assertTrue(stopped());
    assertNull(handedToServiceHandler());
  }

  @Test
  public void kitchenReadyStopsTheOrderRemindersOfItsWaybill() {
    module.startOrderTask(JavaOnlyMap.of("tasks", JavaOnlyArray.of(JavaOnlyMap.of("orderId", "WB1001",
        "orderReadyETAInEpoch", String.valueOf(System.currentTimeMillis() + 600_000)))));
    ServiceController<OrderTaskService> orders =
        Robolectric.buildService(OrderTaskService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

    View overlay = show("KITCHEN-READY", JavaOnlyMap.of("metaData", "{\"waybill\":\"WB1001\"}"));
    Intent stop = shadowOf(app).getNextStartedService();
    assertEquals("ACTION_STOP_RUNNABLE_LISTEN", stop.getAction());
    orders.withIntent(stop).startCommand(0, 2);
    assertTrue(shadowOf(orders.get()).isStoppedBySelf());

    assertEquals(R.drawable.pick_up_order, shadowOf(((ImageView) overlay.findViewById(R.id.foodReady)).getDrawable()).getCreatedFromResId());
    overlay.findViewById(R.id.contentFoodReadyBg).performClick();
    Bundle tapped = handedToServiceHandler();
    assertEquals("KITCHEN-READY", tapped.getString("action"));
    assertTrue(tapped.getBoolean("pickupClicked"));
    assertEquals("{\"waybill\":\"WB1001\"}", tapped.getString("metaData"));
  }

  @Test
  public void orderProgressStaysUntilTheAppHidesIt() {
    View overlay = show("order-progress", new JavaOnlyMap());
    assertEquals("Your order is being prepared", ((TextView) ((ViewGroup) overlay).getChildAt(0)).getText().toString());
    module.hideOverlay();
    assertEquals(FloatingWidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    service.destroy();
    assertTrue(windowViews().isEmpty());
  }

  @Test
  public void serverDefinedOverlayShowsItsDataAndOpensTheApp() {
    String overlayPN = "{\"overlayData\":{\"type\":\"PROMO\",\"title\":\"Bonus week\",\"desc\":\"Earn more this week\","
        + "\"ctaText\":\"See details\",\"imgLink\":\"http://127.0.0.1:9/promo.png\",\"openApp\":true}}";
    View overlay = show("DYNAMIC_OVERLAY_ACTION", JavaOnlyMap.of("overlayPN", overlayPN));
    assertEquals("Bonus week", text(overlay, R.id.titleFood));
    assertEquals("Earn more this week", text(overlay, R.id.foodText));
    assertEquals("See details", text(overlay, R.id.button_stop));
    assertTrue(shown(overlay, R.id.foodReady));
    overlay.findViewById(R.id.button_stop).performClick();
    Bundle tapped = handedToServiceHandler();
    assertEquals("DYNAMIC_OVERLAY_ACTION", tapped.getString("action"));
    assertEquals(overlayPN, tapped.getString("overlayPN"));
    assertAppOpened();
  }

  @Test
  public void serverDefinedOverlayWithoutDataOrOpenApp() {
    assertNull(show("DYNAMIC_OVERLAY_ACTION", new JavaOnlyMap()));
    assertTrue(stopped());

    View overlay = show("DYNAMIC_OVERLAY_ACTION", JavaOnlyMap.of("overlayPN", "{\"overlayData\":{\"openApp\":false}}"));
    assertEquals("Your order is ready for pickup!", text(overlay, R.id.titleFood));
    overlay.findViewById(R.id.button_stop).performClick();
    assertTrue(stopped());
    assertNull(handedToServiceHandler());
    assertNull(shadowOf(app).getNextStartedActivity());
  }
}
