package com.belnonor.verification.exceptions;

/** Thrown by VerificationApp.verify before any request is sent. */
public class PermissionNotGrantedException extends Exception {
  public PermissionNotGrantedException(String message) {
    super(message);
  }
}
