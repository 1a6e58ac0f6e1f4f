package com.belnonor.verification.models.request;

import java.util.Map;

/** Body of an SMS OTP or orchestration start: the app id, the number and the variables for the message. */
public class VerifyRequest {

  private final String appId;
  private final String phoneNumber;
  private final Map<String, String> replacementVars;

  public VerifyRequest(String appId, String phoneNumber, Map<String, String> replacementVars) {
    this.appId = appId;
    this.phoneNumber = phoneNumber;
    this.replacementVars = replacementVars;
  }
}
