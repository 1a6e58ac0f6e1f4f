/*
 * Read-only result handed to the verification listener. verificationId is null when the start
 * request failed. The shown SUCCESS and STARTED reports pass a null error. lastMechanism comes
 * from the reporting flow.
 */
package com.belnonor.verification;

public class VerificationDetail {

  private VerificationError verificationError;

  private String verificationId;

  private VerificationStatus verificationStatus;

  VerificationDetail(
    VerificationType verificationType,
    String verificationId,
    boolean lastMechanism,
    VerificationStatus status,
    VerificationError verificationError
  ) {
    this.verificationType = verificationType;
    this.verificationId = verificationId;
    this.lastMechanism = lastMechanism;
    this.verificationStatus = status;
    this.verificationError = verificationError;
  }

  public VerificationError getVerificationError() {
    return verificationError;
  }

  public String getVerificationId() {
    return verificationId;
  }

  public VerificationStatus getVerificationStatus() {
    return verificationStatus;
  }

  public VerificationType getVerificationType() {
    return verificationType;
  }

  public boolean isLastMechanism() {
    return lastMechanism;
  }

  private VerificationType verificationType;
  /**
   * False only for a flow that the orchestration handler created while other mechanisms remained.
   */
  private boolean lastMechanism;
}
