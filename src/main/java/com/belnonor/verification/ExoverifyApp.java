/*
 * Builds a verification app for one verification type. Callers fill a BuildVerificationApp through
 * chained setters. build checks that the required values are present, and createApp then picks the
 * concrete app class by type.
 */
package com.belnonor.verification;

import android.content.Context;

import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.verification_apps.NotpVerificationApp;
import com.belnonor.verification.verification_apps.OrchestrationVerificationApp;
import com.belnonor.verification.verification_apps.SmsOtpVerificationApp;
import com.belnonor.verification.verification_apps.VerificationApp;

public class ExoverifyApp {

  /**
   * Maps each type to its app class. The NOTP app's constructor takes no AppSettings, so settings
   * given for NOTP are not passed on.
   */
  private static VerificationApp createApp(
    VerificationType type,
    String url,
    Credentials cred,
    AppSettings settings,
    Context context
  ) {
    return switch (type) {
      case ORCHESTRATION -> new OrchestrationVerificationApp(url, cred, settings, context);
      case SMSOTP -> new SmsOtpVerificationApp(url, cred, settings, context);
      case NOTP -> new NotpVerificationApp(url, cred, context);
      default -> null;
    };
  }

  /**
   * Mutable builder. Each setter returns the same instance for chaining and can be called again to
   * overwrite a value before build.
   */
  public static class BuildVerificationApp {

    VerificationType verificationType;
    String id;
    Credentials credentials;
    AppSettings appSettings;
    Context context;

    /**
     * Every missing required value throws the same NullPointerException message, so the message
     * does not tell the caller which setter was skipped.
     */
    public VerificationApp build() {
      // App settings are required for every type except NOTP
      if (
        context == null ||
        credentials == null ||
        verificationType == null ||
        id == null ||
        (verificationType != VerificationType.NOTP &&
          appSettings == null)
      ) throw new NullPointerException("null parameter found");

      return ExoverifyApp.createApp(
        verificationType,
        id,
        credentials,
        appSettings,
        context
      );
    }

    public BuildVerificationApp setAppSettings(
      AppSettings appSettings
    ) {
      this.appSettings = appSettings;
      return this;
    }

    public BuildVerificationApp setContext(Context context) {
      this.context = context;
      return this;
    }

    public BuildVerificationApp setCredentials(Credentials credentials) {
      this.credentials = credentials;
      return this;
    }

    public BuildVerificationApp setId(String id) {
      this.id = id;
      return this;
    }

    public BuildVerificationApp setVerificationType(
      VerificationType verificationType
    ) {
      this.verificationType = verificationType;
      return this;
    }
  }
}
