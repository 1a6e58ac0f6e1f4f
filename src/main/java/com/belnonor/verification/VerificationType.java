package com.belnonor.verification;

/**
 * Verification mechanisms. Server mechanism types are upper-cased and matched against these names.
 */
public enum VerificationType {
  NOTP,
  SMSOTP,
  ORCHESTRATION,
}
