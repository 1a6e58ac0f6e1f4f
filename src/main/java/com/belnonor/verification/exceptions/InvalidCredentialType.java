package com.belnonor.verification.exceptions;

/** Thrown by VerificationApp.verify before any request is sent. */
public class InvalidCredentialType extends Exception {
  public InvalidCredentialType(String message) {
    super(message);
  }
}
