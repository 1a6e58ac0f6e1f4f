package com.telrarix.deliveryapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.telrarix.deliveryapp.SplashScreen.SplashScreenModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start in its host: MainApplication, the app's package asked for its modules as the React Native
 * host does at start-up, MainActivity launched with its splash. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void start() {
    MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    System.out.println("started: " + app.getClass().getName());

    ReactApplicationContext reactContext = new ReactApplicationContext(app);
    List<String> names = new ArrayList<>();
    for (ReactPackage reactPackage : app.getReactNativeHost().getReactInstanceManager().getPackages()) {
      System.out.println("package: " + reactPackage.getClass().getName());
      if (reactPackage instanceof DeliveryAppPackage) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          names.add(module.getName());
          System.out.println("  module: " + module.getName() + " (" + module.getClass().getName() + ")");
        }
      }
    }
    assertEquals(List.of("DNSManagerModule", "DeveloperOptions", "RNAppOpsManager",
        "LocationEnablerModule", "SplashScreenModule", "RNDrawOverlayModule",
        "RNOneSignalNotification", "BBNowSdk", "BarcodeScanner", "RiderVerification"), names);

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Dialog splash = ShadowDialog.getLatestDialog();
    assertTrue(splash.isShowing());
    System.out.println("activity: " + activity.getClass().getName() + ", splash showing");

    new SplashScreenModule(reactContext).hide();
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(splash.isShowing());
    System.out.println("splash hidden by SplashScreenModule.hide()");
  }
}
