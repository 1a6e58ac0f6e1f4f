package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belnonor.verification.BaseVerificationApp;
import com.belnonor.verification.DefaultAppSettings;
import com.belnonor.verification.NotpVerifier;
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
 * Missed-call (NOTP) verification: the number is called and the incoming call is matched.
 */
public class NotpVerificationApp extends BaseVerificationApp {

  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};

  /** NOTP apps are built without settings and run with the defaults. */
  public NotpVerificationApp(String id, Credentials credentials, Context context) {
    this.id = id;
    this.credentials = credentials;
    this.context = context;
    this.appSettings = DefaultAppSettings.create();
  }

  /** A copy of another app's setup, for a mechanism an orchestration runs. */
  public NotpVerificationApp(VerificationApp app) {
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
    if (!appSettings.validateSetting(VerificationType.NOTP)) {
      throw new InvalidAppSettings("App settings not valid for NOTP");
    }
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new NotpVerifier(this).sendVerification(validatedPhoneNumber);
  }
}
