package com.telrarix.deliveryapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Plays the React Native host for the module tests: the app's package makes the modules, JS calls them. */
public final class RnHost {
  private RnHost() {}

  public static ReactApplicationContext context() {
    return new ReactApplicationContext(RuntimeEnvironment.getApplication());
  }

  /** The module of the given class, created as DeliveryAppPackage creates it for the host. */
  public static <T> T module(ReactApplicationContext reactContext, Class<T> type) {
    for (NativeModule module : new DeliveryAppPackage().createNativeModules(reactContext)) {
      if (type.isInstance(module)) {
        return type.cast(module);
      }
    }
    throw new AssertionError(type.getName() + " is not in DeliveryAppPackage");
  }

  /**
   * Waits up to 10 s for work on real threads (sockets, Play services' handler thread), running what they post
   * to the main looper meanwhile.
   */
  public static void await(BooleanSupplier done) throws InterruptedException {
    long deadline = System.nanoTime() + 10_000_000_000L;
    while (!done.getAsBoolean()) {
      if (System.nanoTime() > deadline) {
        fail("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
  }
}
