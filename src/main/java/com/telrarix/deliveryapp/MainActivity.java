package com.telrarix.deliveryapp;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.telrarix.deliveryapp.SplashScreen.SplashScreenModule;

public class MainActivity extends ReactActivity {

  /** The name of the main component registered by the JS app. */
  @Override
  protected String getMainComponentName() {
    return "DeliveryApp";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    SplashScreenModule.show(this);
    super.onCreate(savedInstanceState);
  }
}
