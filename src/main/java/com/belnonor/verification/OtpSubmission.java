/*
 * What flows need to confirm one submission, plus a hook that runs before they confirm it.
 */
package com.belnonor.verification;

public interface OtpSubmission {
  String getOtp();

  String getSessionId();

  String getRequestId();

  String getToken();

  void complete();

  int getStatusCode();
}
