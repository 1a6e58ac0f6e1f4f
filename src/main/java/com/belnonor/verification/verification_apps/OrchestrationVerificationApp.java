package com.belnonor.verification.verification_apps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.BaseVerificationApp;
import com.belnonor.verification.OrchestrationVerifier;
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
 * Orchestration: the server lists the mechanisms (NOTP, SMS OTP) to try in turn.
 */
public class OrchestrationVerificationApp extends BaseVerificationApp {

  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
    Manifest.permission.RECEIVE_SMS};

  public OrchestrationVerificationApp(String id, Credentials credentials, AppSettings appSettings, Context context) {
    this.id = id;
    this.credentials = credentials;
    this.appSettings = appSettings;
    this.context = context;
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
    if (!appSettings.validateSetting(VerificationType.ORCHESTRATION)) {
      throw new InvalidAppSettings("App settings not valid for ORCHESTRATION");
    }
  }

  @Override
  protected void sendVerification(ValidatedPhoneNumber validatedPhoneNumber) {
    new OrchestrationVerifier(this).sendVerification(validatedPhoneNumber);
  }
}
