/*
 * Holds the per-verification settings a flow reads after the server's start response. Each
 * constructor fills only the fields its flow type uses and leaves the rest at their defaults.
 * Timeouts arrive in seconds and are stored in milliseconds.
 */
package com.belnonor.verification;

import com.belnonor.verification.models.response.Mechanism;

import java.util.List;

public class FlowConfig {

  //used in case of ORCHESTRATION flow for tracking verification attempts
  private int attempts = 0;

  private List<String> options;

  /**
   * The default of 6 stays only for configs built by the SMS and orchestration constructors,
   * because the NOTP constructor overwrites it.
   */
  private int maxAttempts = 6;
  private int maxCalls;

  private List<Mechanism> mechanisms;
  private long timeoutMillis;

  private String verificationId;

  FlowConfig(String verificationId, long timeout, int maxCalls) {
    this.verificationId = verificationId;
    // For example, a timeout of 60 gives a timeoutMillis of 60000.
    this.timeoutMillis = timeout * 1000L;
    this.maxCalls = maxCalls;
  }

  FlowConfig(
    String verificationId,
    List<String> options,
    int maxAttempts,
    long timeout
  ) {
    this.verificationId = verificationId;
    this.options = options;
    this.maxAttempts = maxAttempts;
    this.timeoutMillis = timeout * 1000L;
  }

  /**
   * Orchestration config has no verification id or timeout, so getVerificationId returns null and
   * getTimeoutMillis returns 0.
   */
  FlowConfig(List<Mechanism> mechanisms, Integer attempts) {
    this.mechanisms = mechanisms;
    this.attempts = attempts;
  }

  protected long getTimeoutMillis() {
    return timeoutMillis;
  }

  protected int getMaxCalls() {
    return maxCalls;
  }

  protected String getVerificationId() {
    return verificationId;
  }

  protected List<String> getOptions() {
    return options;
  }

  protected int getMaxAttempts() {
    return maxAttempts;
  }

  protected List<Mechanism> getMechanisms() {
    return mechanisms;
  }

  protected void incrementAttempts() {
    attempts++;
  }

  protected int getAttempts() {
    return attempts;
  }
}
