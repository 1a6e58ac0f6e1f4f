package com.belnonor.verification.models.response;

/** Data of a SMS confirm reply: the verification's status ("success" when it went through). */
public class SmsConfirmResponse {

  private String status;

  public String getStatus() {
    return status;
  }
}
