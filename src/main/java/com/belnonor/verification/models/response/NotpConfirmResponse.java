package com.belnonor.verification.models.response;

/** Data of a NOTP confirm reply: the verification's status ("success" when it went through). */
public class NotpConfirmResponse {

  private String status;

  public String getStatus() {
    return status;
  }
}
