/*
 * Picks the response handler for a verification type; RequestTask calls it for each response body
 * it processes.
 */
package com.belnonor.verification;

public class HandlerFactory {
    public static VerificationHandler createHandler(VerificationType type) {
        // Stays null for any type that has no case below.
        VerificationHandler handler = null;
        switch (type) {
            case NOTP:
                handler = new NotpResponseHandler();
                break;
            case SMSOTP:
                handler = new SmsOtpResponseHandler();
                break;
            case ORCHESTRATION:
                handler = new OrchestrationResponseHandler();
        }

        return handler;
    }
}
