/*
 * Wires a broadcast receiver to a ReceiverController for registration and relays the receiver's
 * findings back to the owning flow through OtpRequestCallback.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;

public class ReceiverManager {

  private OtpRequestCallback callback;
  private BroadcastReceiver receiver;
  private ReceiverController registry;

  public ReceiverManager(
    ReceiverController registry,
    OtpRequestCallback callback
  ) {
    this.registry = registry;
    this.callback = callback;
  }

  /**
   * Must be called before register and unregister, because both pass whichever receiver is set at
   * that moment to the controller.
   */
  protected void setReceiver(BroadcastReceiver receiver) {
    this.receiver = receiver;
  }

  protected void register(Context context) {
    registry.enable(context, receiver);
  }

  /**
   * Relays an OTP request to the owning flow, for example to SmsOtpFlow.onOtpRequested.
   */
  public void forwardOtpRequested(String sessionId, int attemptsOnSession) {
    callback.onOtpRequested(sessionId, attemptsOnSession);
  }

  /**
   * Relays a matched incoming call, with the number of calls seen in the window, to the owning flow.
   */
  public void forwardCallWindowChecked(String callerId, int callsInWindow) {
    callback.onCallWindowChecked(callerId, callsInWindow);
  }

  protected void unregister(Context context) {
    registry.disable(context, receiver);
  }
}
