package com.belnonor.verification;

/**
 * An OTP read from an SMS, submitted to the group for confirmation.
 */
class ResendRequest implements OtpSubmission {
  private String sessionId;
  private int calls;

  ResendRequest(String sessionId) {
    this.sessionId = sessionId;
  }

  @Override
  public String getOtp() {
    return sessionId;
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  @Override
  public String getRequestId() {
    return sessionId;
  }

  @Override
  public String getToken() {
    return null;
  }

  @Override
  public void complete() {
    calls += 1;
  }

  @Override
  public int getStatusCode() {
    return calls;
  }
}
