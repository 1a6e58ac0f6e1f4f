/*
 * Runs the flash-call verification. sendVerification POSTs the phone number to start a call, and
 * start() registers a phone-state receiver, announces STARTED and arms a timeout.
 * onCallWindowChecked turns a reported caller id into a CallResult, which goes through the flow
 * group to confirm(). confirm() then PUTs that result to the flash call's URL, and RequestTask
 * later routes both responses by stage. Each branch that ends a check (accepted call, too many
 * calls or timeout) unregisters the receiver.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.api.request.StartFlashCallBody;
import com.belnonor.verification.api.request.VerificationRequestBody;
import com.belnonor.verification.receiver.ReceiverEnableTask;
import com.belnonor.verification.utils.AppFingerprint;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.belnonor.verification.constant.Constants;
import com.google.gson.Gson;

public class NotpVerifier extends VerificationFlow implements OtpRequestCallback {
    public NotpVerifier(VerificationApp app) {
        super(app);
        // This verifier is handed to the manager together with a controller that listens for
        // PHONE_STATE broadcasts.
        this.receiverManager = new ReceiverManager(new PhoneStateReceiverController(), this);
    }

    NotpVerifier(VerificationApp app, boolean isLast, FlowConfig config) {
        super(app, isLast, config);
        this.receiverManager = new ReceiverManager(new PhoneStateReceiverController(), this);
    }

    @Override
    void start() {
        ReceiverEnableTask receiverEnableTask = new ReceiverEnableTask(config, this.receiverManager);
        this.receiverManager.setReceiver(receiverEnableTask);
        // The receiver is registered before the timer and timeout are armed, so a call that
        // arrives right after STARTED is dispatched can already be seen.
        this.receiverManager.register(app.getContext());

        timer = new VerificationTimer(app.getVerificationParams().getTimerListener(), config.getTimeoutMillis());
        VerificationNotifier.dispatch(
            app.getVerificationParams().getVerificationListener(),
            new VerificationDetail(VerificationType.NOTP, config.getVerificationId(), lastMechanism, VerificationStatus.STARTED, null));

        // The timeout is posted to the flow group, not to this verifier, so the group's onTimeout
        // runs when it fires; the same millisecond value is given to the VerificationTimer.
        handler.postDelayed(new TimeoutTask(flowGroup), config.getTimeoutMillis());
        timer.start();
    }

    @Override
    void confirm(OtpSubmission result) {
        Gson gson = new com.google.gson.GsonBuilder().create();
        // The three submission fields become the PUT body; for a CallResult made in
        // onCallWindowChecked, they are "success", null and the caller id.
        VerificationRequestBody verificationRequestBody = new VerificationRequestBody(
            result.getSessionId(),
            result.getRequestId(),
            result.getToken()
        );

        // Addresses one flash call under the account by the verification id held in the config.
        String url = Constants.host("https://notp.acme.example") + "/v3/accounts/" + this.app.getCredentials().getAccountSid() + "/flashcalls/" + this.config.getVerificationId();
        String requestBody = gson.toJson(verificationRequestBody);
        HttpRequest request = new HttpRequest(url, requestBody, HttpMethod.PUT, this.app.getCredentials());
        // Unlike the START callback, this one carries the submission. RetryOrFailTask fails at
        // once when its submission is null and otherwise re-dispatches it.
        ResponseCallback responseCallback = new ResponseCallback(this, VerificationStage.CONFIRM, VerificationType.NOTP, result);
        HttpSender.send(request, responseCallback);
    }

    @Override
    public void sendVerification(ValidatedPhoneNumber phoneNumber) {
        Gson gson = new com.google.gson.GsonBuilder().create();
        String url = Constants.host("https://notp.acme.example") + "/v3/accounts/" + this.app.getCredentials().getAccountSid() + "/flashcalls";
        String sdkVersion = new AppFingerprint(this.app.getContext()).getFingerprint();
        // The number is sent as "+" plus country code plus national number, for example
        // "+919876543210".
        StartFlashCallBody startFlashCallBody = new StartFlashCallBody(
            phoneNumber.toString(),
            sdkVersion,
            this.app.getId()
        );

        String requestBody = gson.toJson(startFlashCallBody, StartFlashCallBody.class);
        HttpRequest request = new HttpRequest(url, requestBody, HttpMethod.POST, this.app.getCredentials());
        ResponseCallback responseCallback = new ResponseCallback(this, VerificationStage.START, VerificationType.NOTP);
        HttpSender.send(request, responseCallback);
    }

    @Override
    public void onCallWindowChecked(String callerId, int callsInWindow) {
        // With the default limit of 5, a window count of 5 still confirms, while 6 fails with
        // error 815.
        if (callsInWindow <= app.getAppSettings().getMaxNoOfCallsInWindowsAllowed()) {
            CallResult result = new CallResult("success", null, callerId);
            flowGroup.confirm(result);
        } else {
            Log.d("nOTP/1.7.0", "Too many calls in window...failing verification!! Current Calls in window:" + callsInWindow);
            VerificationNotifier.dispatch(
                app.getVerificationParams().getVerificationListener(),
                new VerificationDetail(
                    VerificationType.NOTP,
                    config.getVerificationId(),
                    lastMechanism,
                    VerificationStatus.FAILED,
                    new VerificationError(815, "Too many calls in window. Please try again.", "")
                )
            );
        }

        // Runs on both branches, so the receiver stops after the first window check whatever its
        // outcome.
        receiverManager.unregister(app.getContext());
    }

    @Override
    void onTimeout() {
        // A timeout fails with error 802, and like the other ending branches it unregisters the
        // receiver afterwards.
        VerificationNotifier.dispatch(
            app.getVerificationParams().getVerificationListener(),
            new VerificationDetail(
                VerificationType.NOTP,
                config.getVerificationId(),
                lastMechanism,
                VerificationStatus.FAILED,
                new VerificationError(
                    802,
                    "verification was not successful within specified time limit",
                    null
                )
            )
        );

        receiverManager.unregister(app.getContext());
    }
}
