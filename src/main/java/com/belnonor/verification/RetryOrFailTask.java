/*
 * Either fails the verification with error 804 or re-dispatches the submission after a short
 * delay.
 */
package com.belnonor.verification;

public class RetryOrFailTask implements Runnable {
    private VerificationFlow session;
    private OtpSubmission request;
    private VerificationType type;

    public RetryOrFailTask(VerificationFlow instance, VerificationType type, OtpSubmission request) {
        this.session = instance;
        this.request = request;
        this.type = type;
    }

    @Override
    public void run() {
        // A null submission, as on the START path, fails at once; otherwise getStatusCode acts as
        // a retry count. For a CallResult, that count is the number of complete() calls, so with
        // the default limit of 20 the 21st count fails.
        if (request == null || request.getStatusCode() > session.app.getAppSettings().getNoOfRetry_PUT()) {
            VerificationNotifier.dispatch(
                session.app.getVerificationParams().getVerificationListener(),
                new VerificationDetail(
                    this.type,
                    session.config == null ? "" : session.config.getVerificationId(),
                    session.lastMechanism,
                    VerificationStatus.FAILED,
                    new VerificationError(804, "Not able to establish connection to the server", null)
                )
            );

            return;
        }

        // 150 is in milliseconds, the same unit NotpVerifier uses when it posts its timeout to
        // this handler.
        session.handler.postDelayed(new ResultDispatcher(session, request), 150);
    }
}
