package com.belnonor.verification.api.response;

import java.util.List;

/**
 * The verification started for an orchestration mechanism: its id, the timeout in seconds and,
 * for NOTP, the hashes an incoming caller may match.
 */
public class VerificationParamsResponse {

  private String verificationId;
  private long timeout;
  private List<String> callerHashes;

  public String getVerificationId() {
    return verificationId;
  }

  public long getTimeout() {
    return timeout;
  }

  public List<String> getCallerHashes() {
    return callerHashes;
  }
}
