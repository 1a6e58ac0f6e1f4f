package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.BaseVerificationApp;
import com.belnonor.verification.SmsOtpFlow;
import com.belnonor.verification.ValidatedPhoneNumber;
import com.belnonor.verification.VerificationParams;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.exceptions.InvalidAppSettings;
import com.belnonor.verification.exceptions.InvalidCredentialType;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;

/**
 * SMS OTP verification: an OTP is sent by SMS and read from the incoming message.
 */
public class SmsOtpVerificationApp extends BaseVerificationApp {

  private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS};

  public SmsOtpVerificationApp(String id, Credentials credentials, AppSettings appSettings, Context context) {
    this.id = id;
    this.credentials = credentials;
    this.appSettings = appSettings;
    this.context = context;
  }

  /** A copy of another app's setup, for a mechanism an orchestration runs. */
  public SmsOtpVerificationApp(VerificationApp app) {
    this.id = app.getId();
    this.credentials = app.getCredentials();
    this.appSettings = app.getAppSettings();
    this.context = app.getContext();
    this.verificationParams = app.getVerificationParams();
  }

  @Override
  protected void checkPermissions() throws PermissionNotGrantedException {
    for (String permission : PERMISSIONS) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        throw new PermissionNotGrantedException(permission + " not granted");
      }
    }
  }

  @Override
  protected void checkParams(VerificationParams params) {
    if (params == null || params.getVerificationListener() == null) {
      throw new NullPointerException("null parameter found");
    }
  }

  /** Only the two kinds AuthInterceptor can send. */
  @Override
  protected void validateCredentials() throws InvalidCredentialType {
    if (!(credentials instanceof AppCredentials) && !(credentials instanceof MasterCredentials)) {
      throw new InvalidCredentialType("Unsupported credentials");
    }
  }

  @Override
  protected void validateAppSettings() throws InvalidAppSettings {
    if (!appSettings.validateSetting(VerificationType.SMSOTP)) {
      throw new InvalidAppSettings("App settings not valid for SMSOTP");
    }
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new SmsOtpFlow(this).sendVerification(validatedPhoneNumber);
  }
}
