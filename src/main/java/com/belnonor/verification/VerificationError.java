package com.belnonor.verification;

/**
 * SDK error carried by a FAILED detail: the SDK's code, a message, and the server's error text.
 */
public class VerificationError {

  private int errorCode;
  private String errorMessage;
  private String error;

  VerificationError(int errorCode, String errorMessage, String error) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.error = error;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
