package com.belnonor.verification.api.response;

/** The error of a failed reply: the server's code, its message and error text. */
public class ErrorResponse {

  private int code;
  private String message;
  private String error;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public String getError() {
    return error;
  }
}
