/*
 * Handles the server's JSON replies for the NOTP flow. Both methods unwrap a ResponseEnvelope, and
 * a code other than 200 is mapped to a VerificationError and reported to the listener as FAILED. A
 * good start reply becomes the flow's FlowConfig and starts every flow in its group. A good
 * confirm reply either reports SUCCESS and tears down the flow's timing, or reports the time-limit
 * error.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.models.response.NotpConfirmResponse;
import com.belnonor.verification.models.response.NotpStartResponse;
import com.belnonor.verification.models.response.ResponseEnvelope;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class NotpResponseHandler implements VerificationHandler {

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
    // The report carries a null verification id because no start response has supplied one yet.
    if (env.getCode() != 200) {
      VerificationError verificationError = VerificationErrorMapper.fromResponse(env.getCode(), env.getResponse().getError());
      VerificationDetail verificationDetail = new VerificationDetail(
        VerificationType.NOTP,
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
      Log.d(TAG, "OnStart: NOTP: non 200 response from server, Error code received " + env.getCode());
      return;
    }
    // The payload sits in the envelope's data field and is parsed a second time, into the NOTP
    // start model.
    NotpStartResponse startResponse = gson.fromJson(env.getResponse().getData(),
            NotpStartResponse.class);
    // Config must be set before flowGroup.start(), because each flow's start reads it (SmsOtpFlow,
    // for example, reads the id and timeout).
    flow.config =
            new FlowConfig(
                    startResponse.getVerificationId(),
                    startResponse.getOptions(),
                    startResponse.getMaxAttempts(),
                    flow.app.getVerificationParams().getTimeout()
            );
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
              VerificationType.NOTP,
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
      Log.d(TAG, "OnConfirm: NOTP: non 200 response from server, Error code received " + env.getCode());
      return;
    }
    NotpConfirmResponse cR = gson.fromJson(
            env.getResponse().getData(), NotpConfirmResponse.class);

    // The status is uppercased before the comparison: "success" becomes "SUCCESS" and matches the
    // enum name, while any other value falls to the else branch.
    if (cR.getStatus().toUpperCase().equals(VerificationStatus.SUCCESS.toString())) {
      VerificationDetail verificationDetail = new VerificationDetail(
              VerificationType.NOTP,
              flow.config.getVerificationId(),
              flow.lastMechanism,
              VerificationStatus.SUCCESS,
              null
      );
      VerificationNotifier.dispatch(
              flow.app.getVerificationParams().getVerificationListener(),
              verificationDetail
      );
      // Clears every callback and message queued on this flow's Handler. The timer listener then
      // gets a final 0 before the countdown is cancelled. Finally the flow is dropped from its
      // group, so later group calls skip it.
      flow.handler.removeCallbacksAndMessages(null);
      if (flow.app.getVerificationParams().getTimerListener() != null) {
        flow.app.getVerificationParams().getTimerListener().getTimerTick(0);
      }
      flow.timer.cancel();
      flow.flowGroup.removeFlow(flow);

    } else {
      // Every non-success status is reported as error 802, the time-limit failure. Unlike the
      // success branch, this branch leaves the timer, the queued Handler tasks and the group
      // membership as they are.
      String TAG = "nOTP/1.7.0";
      Log.d(TAG, "OnConfirm: NOTP: verification timed out");
      VerificationDetail verificationDetail = new VerificationDetail(
              VerificationType.NOTP,
              flow.config.getVerificationId(),
              flow.lastMechanism,
              VerificationStatus.FAILED,
              new VerificationError(
                      802,
                      "verification was not successful within specified time limit",
                      null
                      )
      );

      VerificationNotifier.dispatch(
              flow.app.getVerificationParams().getVerificationListener(),
              verificationDetail
      );
    }
  }
}
