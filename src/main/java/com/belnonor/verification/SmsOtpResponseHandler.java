/*
 * Handles the server's JSON replies for the SMS OTP flow. Each reply is unwrapped from a
 * ResponseEnvelope, and a code other than 200 is mapped to a VerificationError and reported as
 * FAILED. A good start reply replaces the flow's config and starts its group. A good confirm reply
 * is acted on only when its status is SUCCESS.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.models.response.ResponseEnvelope;
import com.belnonor.verification.models.response.SmsConfirmResponse;
import com.belnonor.verification.models.response.SmsStartResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SmsOtpResponseHandler implements VerificationHandler {

  @Override
  public void onStartResponse(
    VerificationFlow flow,
    String response
  ) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    Gson gson = gsonBuilder.create();

    ResponseEnvelope env = gson.fromJson(
      response,
      ResponseEnvelope.class
    );
    // No verification id exists yet, so the failure is reported with null.
    if (env.getCode() != 200) {
      VerificationError verificationError = VerificationErrorMapper.fromResponse(env.getCode(), env.getResponse().getError());
      VerificationDetail verificationDetail = new VerificationDetail(
        VerificationType.SMSOTP,
        null,
        flow.lastMechanism,
        VerificationStatus.FAILED,
        verificationError
      );
      VerificationNotifier.dispatch(
        flow.app.getVerificationParams().getVerificationListener(),
        verificationDetail
      );
      String TAG = "nOTP/1.7.0";
      Log.d(TAG, "OnStart: SMSOTP: non 200 response from server, Error code received " + env.getCode());
      return;
    }
    SmsStartResponse cR = gson.fromJson(
            env.getResponse().getData(),
            SmsStartResponse.class);
    // Replaced before flowGroup.start(), because SmsOtpFlow.start reads the id and timeout and
    // onOtpRequested reads maxCalls.
    flow.config =
      new FlowConfig(
              cR.getVerificationId(),
              cR.getTimeout(),
              cR.getMaxCalls());
    flow.flowGroup.start();
  }

  @Override
  public void onConfirmResponse(
    VerificationFlow flow,
    String response
  ) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    Gson gson = gsonBuilder.create();

    ResponseEnvelope env = gson.fromJson(
      response,
      ResponseEnvelope.class
    );
    if (env.getCode() != 200) {
      VerificationError verificationError = VerificationErrorMapper.fromResponse(env.getCode(), env.getResponse().getError());
      VerificationDetail verificationDetail = new VerificationDetail(
              VerificationType.SMSOTP,
              flow.config.getVerificationId(),
              flow.lastMechanism,
              VerificationStatus.FAILED,
              verificationError
      );
      VerificationNotifier.dispatch(
              flow.app.getVerificationParams().getVerificationListener(),
              verificationDetail
      );
      String TAG = "nOTP/1.7.0";
      Log.d(TAG, "OnConfirm: SMSOTP: non 200 response from server, Error code received " + env.getCode());
      return;
    }
    SmsConfirmResponse cR = gson.fromJson(
            env.getResponse().getData(), SmsConfirmResponse.class
    );
    // The status string is uppercased and looked up by enum name, so "success" gives SUCCESS. A
    // name other than FAILED, SUCCESS or STARTED makes valueOf throw IllegalArgumentException.
    VerificationStatus status = VerificationStatus.valueOf(
            cR.getStatus().toUpperCase()
    );
    // Only SUCCESS produces a report. FAILED or STARTED leave the flow running, so the countdown
    // and the pending timeout task still decide the outcome.
    if (status == VerificationStatus.SUCCESS) {
      VerificationDetail verificationDetail = new VerificationDetail(
        VerificationType.SMSOTP,
        flow.config.getVerificationId(),
        flow.lastMechanism,
        status,
        null
      );
      VerificationNotifier.dispatch(
        flow.app.getVerificationParams().getVerificationListener(),
        verificationDetail
      );
      // Teardown after success. The flow leaves its group so later group calls skip it, and the
      // countdown stops. Every queued Handler task is dropped, including the TimeoutTask from
      // SmsOtpFlow.start. Last, the SMS receiver is unregistered.
      flow.flowGroup.removeFlow(flow);
      flow.timer.cancel();
      flow.handler.removeCallbacksAndMessages(null);
      flow.receiverManager.unregister(flow.app.getContext());
    }
  }
}
