package com.belnonor.verification;

/**
 * Receives each verification's progress; VerificationNotifier calls the method for the status.
 */
public interface VerificationListener {
  void onVerificationStarted(VerificationDetail verificationDetail);

  void onVerificationFailed(VerificationDetail verificationDetail);

  void onVerificationSuccess(VerificationDetail verificationDetail);
}
