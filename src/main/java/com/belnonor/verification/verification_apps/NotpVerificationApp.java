package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;

import com.belnonor.verification.DefaultAppSettings;
import com.belnonor.verification.NotpVerifier;
import com.belnonor.verification.ValidatedPhoneNumber;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.Credentials;

/**
 * Missed-call (NOTP) verification: the number is called and the incoming call is matched.
 */
public class NotpVerificationApp extends MechanismApp {

  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

  /** NOTP apps are built without settings and run with the defaults. */
  public NotpVerificationApp(String id, Credentials credentials, Context context) {
    super(VerificationType.NOTP, PERMISSIONS, id, credentials, DefaultAppSettings.create(), context);
  }

  public NotpVerificationApp(VerificationApp app) {
    super(VerificationType.NOTP, PERMISSIONS, app);
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new NotpVerifier(this).sendVerification(validatedPhoneNumber);
  }
}
