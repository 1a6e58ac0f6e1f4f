/*
 * Outcome states carried in VerificationDetail; server status strings map here by uppercase name.
 */
package com.belnonor.verification;

public enum VerificationStatus {
  FAILED,
  SUCCESS,
  STARTED,
}
