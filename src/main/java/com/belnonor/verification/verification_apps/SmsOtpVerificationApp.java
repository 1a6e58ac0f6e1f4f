package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.SmsOtpFlow;
import com.belnonor.verification.ValidatedPhoneNumber;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.Credentials;

/**
 * SMS OTP verification: an OTP is sent by SMS and read from the incoming message.
 */
public class SmsOtpVerificationApp extends MechanismApp {

  private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS};

  public SmsOtpVerificationApp(String id, Credentials credentials, AppSettings appSettings, Context context) {
    super(VerificationType.SMSOTP, PERMISSIONS, id, credentials, appSettings, context);
  }

  public SmsOtpVerificationApp(VerificationApp app) {
    super(VerificationType.SMSOTP, PERMISSIONS, app);
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new SmsOtpFlow(this).sendVerification(validatedPhoneNumber);
  }
}
