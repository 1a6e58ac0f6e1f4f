package com.belnonor.verification.api.request;

/** Body of a NOTP confirm: the result of the call check, a message and the caller's number. */
public class VerificationRequestBody {

  private final String status;
  private final String message;
  private final String callerId;

  public VerificationRequestBody(String status, String message, String callerId) {
    this.status = status;
    this.message = message;
    this.callerId = callerId;
  }
}
