package com.belnonor.verification.exceptions;

/** Thrown by VerificationApp.verify before any request is sent. */
public class InvalidAppSettings extends Exception {
  public InvalidAppSettings(String message) {
    super(message);
  }
}
