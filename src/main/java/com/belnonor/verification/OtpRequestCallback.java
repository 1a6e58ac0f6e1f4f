package com.belnonor.verification;

/**
 * What a flow's receiver reports: an OTP read from an SMS, or a matched incoming call with the
 * number of calls seen in the window. Each flow overrides the one its receiver sends.
 */
public interface OtpRequestCallback {
  default void onOtpRequested(String sessionId, int attempts) {}

  default void onCallWindowChecked(String callerId, int callsInWindow) {}
}
