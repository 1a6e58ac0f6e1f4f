package com.belnonor.verification.models.response;

import com.belnonor.verification.api.response.VerificationParamsResponse;

/**
 * One mechanism of an orchestration: its id, type ("notp", "smsotp"), priority (lowest first) and
 * the verification the server started for it.
 */
public class Mechanism {

  private String id;
  private String type;
  private int priority;
  private VerificationParamsResponse params;

  public String getId() {
    return id;
  }

  public String getType() {
    return type;
  }

  public int getPriority() {
    return priority;
  }

  public VerificationParamsResponse getParams() {
    return params;
  }
}
