package com.telrarix.deliveryapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.telrarix.deliveryapp.BarcodeScannerModule.BarcodeScannerModule;
import com.telrarix.deliveryapp.DNSManager.DNSManagerModule;
import com.telrarix.deliveryapp.DeveloperOptionsModule.DeveloperOptionsModule;
import com.telrarix.deliveryapp.RNAppOpsManager.RNAppOpsManagerModule;
import com.telrarix.deliveryapp.RNLocationEnabler.LocationEnablerModule;
import com.telrarix.deliveryapp.RNOneSignalNotificationService.RNOneSignalNotificationModule;
import com.telrarix.deliveryapp.RiderVerificationModule.RiderVerificationModule;
import com.telrarix.deliveryapp.SplashScreen.SplashScreenModule;
import com.telrarix.deliveryapp.bbnowsdk.BBNowSdkModule;
import com.telrarix.deliveryapp.drawOverlay.RNDrawOverlayModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's native modules, as the React Native host asks for them at start-up. */
public class DeliveryAppPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.asList(
        new DNSManagerModule(reactContext),
        new DeveloperOptionsModule(reactContext),
        new RNAppOpsManagerModule(reactContext),
        new LocationEnablerModule(reactContext),
        new SplashScreenModule(reactContext),
        new RNDrawOverlayModule(reactContext),
        new RNOneSignalNotificationModule(reactContext),
        new BBNowSdkModule(reactContext),
        new BarcodeScannerModule(reactContext),
        new RiderVerificationModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
