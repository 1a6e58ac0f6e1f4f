package com.belnonor.verification.models.response;

/**
 * Data of a started SMS OTP verification: its id, the timeout in seconds and how many OTP messages
 * may be read in it.
 */
public class SmsStartResponse {

  private String verificationId;
  private long timeout;
  private int maxCalls;

  public String getVerificationId() {
    return verificationId;
  }

  public long getTimeout() {
    return timeout;
  }

  public int getMaxCalls() {
    return maxCalls;
  }
}
