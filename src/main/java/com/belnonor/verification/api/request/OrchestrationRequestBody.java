package com.belnonor.verification.api.request;

import java.util.Map;

/** Body of an orchestration start: the app id, the number and the variables for the message. */
public class OrchestrationRequestBody {

  private final String appId;
  private final String phoneNumber;
  private final Map<String, String> replacementVars;

  public OrchestrationRequestBody(String appId, String phoneNumber, Map<String, String> replacementVars) {
    this.appId = appId;
    this.phoneNumber = phoneNumber;
    this.replacementVars = replacementVars;
  }
}
