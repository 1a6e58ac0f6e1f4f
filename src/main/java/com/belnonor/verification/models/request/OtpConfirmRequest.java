package com.belnonor.verification.models.request;

/** Body of an SMS OTP confirm: the OTP read from the message. */
public class OtpConfirmRequest {

  private final String otp;

  public OtpConfirmRequest(String otp) {
    this.otp = otp;
  }
}
