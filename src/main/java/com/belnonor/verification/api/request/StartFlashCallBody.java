package com.belnonor.verification.api.request;

/** Body of a NOTP start: the number to call, the app's fingerprint and the app id. */
public class StartFlashCallBody {

  private final String phoneNumber;
  private final String fingerprint;
  private final String appId;

  public StartFlashCallBody(String phoneNumber, String fingerprint, String appId) {
    this.phoneNumber = phoneNumber;
    this.fingerprint = fingerprint;
    this.appId = appId;
  }
}
