package com.belnonor.verification.verification_apps;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.BaseVerificationApp;
import com.belnonor.verification.VerificationParams;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.exceptions.InvalidAppSettings;
import com.belnonor.verification.exceptions.InvalidCredentialType;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;

/** The checks the three apps share: their permissions, a listener, credentials AuthInterceptor can send, settings for their type. */
abstract class MechanismApp extends BaseVerificationApp {

  private final VerificationType type;
  private final String[] permissions;

  MechanismApp(VerificationType type, String[] permissions, String id, Credentials credentials, AppSettings appSettings, Context context) {
    this.type = type;
    this.permissions = permissions;
    this.id = id;
    this.credentials = credentials;
    this.appSettings = appSettings;
    this.context = context;
  }

  /** A copy of another app's setup, for a mechanism an orchestration runs. */
  MechanismApp(VerificationType type, String[] permissions, VerificationApp app) {
    this(type, permissions, app.getId(), app.getCredentials(), app.getAppSettings(), app.getContext());
    this.verificationParams = app.getVerificationParams();
  }

  @Override
  protected void checkPermissions() throws PermissionNotGrantedException {
    for (String permission : permissions) {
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

  @Override
  protected void validateCredentials() throws InvalidCredentialType {
    if (!(credentials instanceof AppCredentials) && !(credentials instanceof MasterCredentials)) {
      throw new InvalidCredentialType("Unsupported credentials");
    }
  }

  @Override
  protected void validateAppSettings() throws InvalidAppSettings {
    if (!appSettings.validateSetting(type)) {
      throw new InvalidAppSettings("App settings not valid for " + type);
    }
  }
}
