package com.belnonor.verification.models.response;

import java.util.List;

/**
 * Data of a started NOTP verification: its id, the hashes an incoming caller may match, and how
 * many trailing digits of the caller's number are hashed.
 */
public class NotpStartResponse {

  private String verificationId;
  private List<String> options;
  private int maxAttempts;

  public String getVerificationId() {
    return verificationId;
  }

  public List<String> getOptions() {
    return options;
  }

  public int getMaxAttempts() {
    return maxAttempts;
  }
}
