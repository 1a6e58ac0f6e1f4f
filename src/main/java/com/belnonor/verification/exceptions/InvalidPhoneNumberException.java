package com.belnonor.verification.exceptions;

/** Thrown by VerificationApp.verify before any request is sent. */
public class InvalidPhoneNumberException extends Exception {
  public InvalidPhoneNumberException(String message) {
    super(message);
  }
}
