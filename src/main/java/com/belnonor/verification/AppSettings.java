package com.belnonor.verification;

/**
 * Settings a verification app runs with: SMS auto-read, calls allowed in a window, retry counts.
 */
public interface AppSettings {
  boolean isSMSAutoReadEnabled();

  int getMaxNoOfCallsInWindowsAllowed();

  int getNoOfRetry_POST();

  int getNoOfRetry_PUT();

  /** Whether these settings can be used for the given type. */
  boolean validateSetting(VerificationType type);
}
