/*
 * Exposes the shared LockerSocketClient singleton to JavaScript as the "BBNowSdk" module. Each
 * bridge method calls the client and settles its promise with the result. Any exception rejects
 * with the code "false" and the exception message. Connecting registers a listener before
 * requesting the connection, and that listener settles the promise from state or error events.
 */
package com.telrarix.deliveryapp.bbnowsdk;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import socket.client.LockerSocketClient;
import socket.client.SocketState;

public class BBNowSdkModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;

  /**
   * Constructor to initialize required objects
   * 
   * @param reactContext Instance of ReactApplicationContext
   */
  public BBNowSdkModule(final ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "BBNowSdk";
  }

  @ReactMethod
  public void bbNowDisconnect(Promise promise) {
    try {
      // Resolves with the result of the shared client's close request.
      promise.resolve(LockerSocketClient.getInstance().close());
    } catch (Exception e) {
      // The reject code is the string "false", not a boolean.
      promise.reject(String.valueOf(false), e.getMessage());
    }
  }

  @ReactMethod
  public void bbNowOpenDoor(
      String controllerIp,
      String doorNumber,
      String password,
      Promise promise) {
    try {
      // The client takes the door, then the password, then the controller address, unlike this
      // method's parameter order.
      promise.resolve(
          LockerSocketClient.getInstance().openDoor(doorNumber, password, controllerIp));
    } catch (Exception e) {
      promise.reject(String.valueOf(false), e.getMessage());
    }
  }

  @ReactMethod
  public void bbNowRequestSocketConnect(
      String ip,
      String port,
      String siteToken,
      Promise promise) {
    try {
      // A null port or ip throws here and is rejected by the catch below.
      Log.d("## BBISocket", " bbNowRequestSocketConnect if" + port.toString() + " url : " + ip.toString());
      // Added before requestConnect so state changes and errors raised by the request reach this
      // promise.
      LockerSocketClient.getInstance().addListener(new LockerSocketClient.SocketListener() {
        @Override
        public void onError(Throwable throwable) {
          Log.d("## BBISocket", " bbNowRequestSocketConnect error" + throwable.getMessage());
          promise.reject(String.valueOf(false), throwable.getMessage());
        }

        @Override
        public void onState(SocketState state) {
          Log.d("## BBISocket", " bbNowRequestSocketConnect state" + state.toString());
          // Only CONNECTED resolves "true". Any other state resolves "false" rather than
          // rejecting; only onError rejects.
          if (state == SocketState.CONNECTED) {
            Log.d("## BBISocket", " bbNowRequestSocketConnect if" + state.toString());
            promise.resolve(String.valueOf(true));
          } else {
            Log.d("## BBISocket", " bbNowRequestSocketConnect else" + state.toString());
            promise.resolve(String.valueOf(false));
          }
        }
      });
      LockerSocketClient.getInstance().requestConnect(
          ip + ":" + port,
          "",
          siteToken);
    } catch (Exception e) {
      Log.d("## BBISocket", " bbNowRequestSocketConnect catch" + e.getMessage());
      promise.reject(String.valueOf(false), e.getMessage());
    }
  }
}
