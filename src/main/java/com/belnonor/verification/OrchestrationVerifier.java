/*
 * Drives a sequence of verification mechanisms returned by the orchestration endpoint.
 * sendVerification POSTs the app id, the number and the replacement variables. On each timeout,
 * the attempt counter in the config advances, and the mechanism at that index is built into an SMS
 * OTP or flash-call flow and started. The orchestrator has no start, confirm or call-window
 * behaviour of its own.
 */
package com.belnonor.verification;

import com.belnonor.verification.models.request.VerifyRequest;
import com.belnonor.verification.models.response.Mechanism;
import com.belnonor.verification.api.response.VerificationParamsResponse;
import com.belnonor.verification.verification_apps.NotpVerificationApp;
import com.belnonor.verification.verification_apps.SmsOtpVerificationApp;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.belnonor.verification.constant.Constants;
import com.google.gson.Gson;

import java.util.List;

public class OrchestrationVerifier extends VerificationFlow implements OtpRequestCallback {

    public OrchestrationVerifier(VerificationApp app) {
        super(app);
        this.app = app;
    }

    /**
     * Builds a child flow whose config carries the mechanism's verification id and timeout. SMS
     * OTP gets Integer.MAX_VALUE as its third argument, and flash call gets the caller hashes and
     * 6.
     */
    protected VerificationFlow createVerifier(VerificationParamsResponse verificationParams, VerificationType type, boolean isLast) {
        VerificationFlow flow = null;

        switch (type) {
            case SMSOTP:
                FlowConfig smsFlowConfig = new FlowConfig(
                        verificationParams.getVerificationId(),
                        verificationParams.getTimeout(),
                        Integer.MAX_VALUE
                );
                flow = new SmsOtpFlow(new SmsOtpVerificationApp(app), isLast, smsFlowConfig);
                break;
            case NOTP:
                FlowConfig notpFlowConfig = new FlowConfig(
                        verificationParams.getVerificationId(),
                        verificationParams.getCallerHashes(),
                        6,
                        verificationParams.getTimeout()
                );
                flow = new NotpVerifier(new NotpVerificationApp(app), isLast, notpFlowConfig);
                break;
        }

        // Types with no case leave flow null, and nothing is added.
        if (flow != null) {
            // The orchestrator joins the child's flow group, which is the group a flash-call child
            // posts its TimeoutTask to.
            flow.flowGroup.addFlow(this);
        }

        return flow;
    }

    @Override
    void start() {}

    @Override
    void confirm(OtpSubmission result) {}

    @Override
    public void sendVerification(ValidatedPhoneNumber phoneNumber) {
        Gson gson = new com.google.gson.GsonBuilder().create();
        // Uses the v2 orchestration path, while the flash-call requests in NotpVerifier use v3.
        String url = Constants.host("https://notp.acme.example") + "/v2/accounts/" + this.app.getCredentials().getAccountSid() + "/orchestration";
        VerifyRequest requestBody = new VerifyRequest(
                this.app.getId(),
                phoneNumber.toString(),
                this.app.getVerificationParams().getReplacementVars()
        );

        String body = gson.toJson(requestBody);
        HttpRequest request = new HttpRequest(url, body, HttpMethod.POST, app.getCredentials());
        ResponseCallback responseCallback = new ResponseCallback(this, VerificationStage.START, VerificationType.ORCHESTRATION);
        HttpSender.send(request, responseCallback);

    }

    @Override
    public void onCallWindowChecked(String callerId, int callsInWindow) {}

    // Moves on to the next mechanism once the current one has timed out.
    @Override
    void onTimeout() {
        // The counter is incremented before it is used as an index, so index 0 is never started
        // here. With three mechanisms, the first timeout starts index 1, the second starts index 2
        // as the last one, and a third does nothing.
        config.incrementAttempts();
        int attempts = config.getAttempts();
        List<Mechanism> mechanisms = config.getMechanisms();
        if (attempts < mechanisms.size()) {
            boolean isLast = attempts == mechanisms.size() - 1;

            Mechanism mechanism = mechanisms.get(attempts);
            VerificationFlow flow = this.createVerifier(
                mechanism.getParams(),
                VerificationType.valueOf(mechanism.getType().toUpperCase()),
                isLast
            );

            flow.start();
        }
    }
}
