/*
 * Receives raw response bodies; RequestTask calls onStartResponse for START responses and
 * onConfirmResponse for all others.
 */
package com.belnonor.verification;

public interface VerificationHandler {
    public void onStartResponse(VerificationFlow session, String body);
    public void onConfirmResponse(VerificationFlow session, String body);
}
