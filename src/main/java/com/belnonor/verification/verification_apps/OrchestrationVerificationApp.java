package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.OrchestrationVerifier;
import com.belnonor.verification.ValidatedPhoneNumber;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.Credentials;

/**
 * Orchestration: the server lists the mechanisms (NOTP, SMS OTP) to try in turn.
 */
public class OrchestrationVerificationApp extends MechanismApp {

  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
    Manifest.permission.RECEIVE_SMS};

  public OrchestrationVerificationApp(String id, Credentials credentials, AppSettings appSettings, Context context) {
    super(VerificationType.ORCHESTRATION, PERMISSIONS, id, credentials, appSettings, context);
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new OrchestrationVerifier(this).sendVerification(validatedPhoneNumber);
  }
}
