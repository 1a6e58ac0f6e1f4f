package com.telrarix.deliveryapp.ScannerActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import camerahost.ShadowProcessCameraProvider;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.telrarix.deliveryapp.BarcodeScannerModule.BarcodeScannerModule;
import com.telrarix.deliveryapp.DeliveryAppPackage;
import com.telrarix.deliveryapp.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the React Native host around the BarcodeScanner module as the app's start does: a React
 * context on the application, the module made by the app's package, MainActivity as the current
 * activity, activity results handed to the context, and the JS side that receives events and
 * promises.
 */
final class ScanHost {
  /** An event sent to JS. */
  static final class JsEvent {
    final String name;
    final JavaOnlyMap data;

    JsEvent(String name, JavaOnlyMap data) {
      this.name = name;
      this.data = data;
    }
  }

  /** What a promise was settled with. */
  static final class Settled {
    Object resolved;
    String rejected;
    int times;
  }

  final ReactApplicationContext reactContext;
  final BarcodeScannerModule module;
  final MainActivity mainActivity;
  final List<JsEvent> events = new ArrayList<>();
  private Intent scanIntent;

  ScanHost() {
    mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The JS side: events sent through the device event emitter are kept.
    RCTDeviceEventEmitter emitter = fake(RCTDeviceEventEmitter.class, (proxy, method, args) -> {
      if (method.getName().equals("emit")) {
        events.add(new JsEvent((String) args[0], (JavaOnlyMap) args[1]));
      }
      return none(proxy, method, args);
    });
    reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
      @Override
      public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(emitter);
      }
    };
    BarcodeScannerModule scanner = null;
    for (NativeModule module : new DeliveryAppPackage().createNativeModules(reactContext)) {
      if (module instanceof BarcodeScannerModule) {
        scanner = (BarcodeScannerModule) module;
      }
    }
    module = scanner;
    reactContext.onHostResume(mainActivity);
  }

  static void grantCamera() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
  }

  Promise promise(Settled settled) {
    return fake(Promise.class, (proxy, method, args) -> {
      if (method.getDeclaringClass() == Object.class) {
        return none(proxy, method, args);
      }
      settled.times++;
      if (method.getName().equals("resolve")) {
        settled.resolved = args[0];
      } else {
        settled.rejected = (String) args[0];
      }
      return null;
    });
  }

  /** Opens the scan screen that the module asked MainActivity to start for a result. */
  ScanActivity openScanScreen() {
    IntentForResult started = shadowOf(mainActivity).getNextStartedActivityForResult();
    assertEquals(120, started.requestCode);
    scanIntent = started.intent;
    ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
    idle();
    return scan;
  }

  /** The scan screen has finished: its result goes to the module as the RN host hands it on. */
  JavaOnlyMap returnScanResult(ScanActivity scan, Settled settled) {
    reactContext.onActivityResult(mainActivity, 120, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    assertEquals(1, settled.times);
    return (JavaOnlyMap) settled.resolved;
  }

  /** Opens the screen that {@code from} started for a result with {@code requestCode}. */
  static <T extends Activity> T openStarted(Activity from, Class<T> type, int requestCode) {
    IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
    assertEquals(requestCode, started.requestCode);
    return Robolectric.buildActivity(type, started.intent).setup().get();
  }

  /** Hands the result of the finished {@code child} back to {@code parent}. */
  static void returnResult(Activity parent, Activity child) {
    shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    idle();
  }

  List<JavaOnlyMap> scannedEvents() {
    List<JavaOnlyMap> scanned = new ArrayList<>();
    for (JsEvent event : events) {
      if (event.name.equals("onWayBillScanned")) {
        scanned.add(event.data);
      }
    }
    return scanned;
  }

  /** The camera sees a label with {@code code}; returns how many analysis use cases got the frame. */
  static int cameraSees(String code) {
    int delivered = ShadowProcessCameraProvider.showLabel(code);
    idle();
    return delivered;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static void advance(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Waits for an answer from a server on this machine, running what it posts to the main thread. */
  static void awaitServer(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle();
    }
    assertEquals("server answer handled", true, done.getAsBoolean());
  }

  private static Object none(Object proxy, Method method, Object[] args) {
    if (method.getReturnType() == boolean.class) {
      return false;
    }
    return method.getReturnType() == int.class ? (Object) 0 : null;
  }

  @SuppressWarnings("unchecked")
  private static <T> T fake(Class<T> type, InvocationHandler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
  }
}
