/*
 * Runs SMS OTP verification for one app. sendVerification posts the start request, after which
 * SmsOtpResponseHandler stores the returned id, timeout and call limit in config and calls
 * flowGroup.start, which reaches start here. start listens for SMS through a ReceiverManager,
 * reports STARTED, and arms a countdown and a timeout task. When the receiver reports an OTP
 * request through ReceiverManager, onOtpRequested checks the call limit before confirming.
 * onTimeout reports the time-limit failure.
 */
package com.belnonor.verification;

import com.belnonor.verification.models.request.OtpConfirmRequest;
import com.belnonor.verification.models.request.VerifyRequest;
import com.belnonor.verification.sms.SmsOtpParser;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.belnonor.verification.constant.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SmsOtpFlow
  extends VerificationFlow
  implements OtpRequestCallback {

  /**
   * Used before any start response, so config stays null until a response handler sets it.
   */
  public SmsOtpFlow(VerificationApp app) {
    super(app);
    receiverManager = new ReceiverManager(new SmsReceiverController(), this);
  }

  public SmsOtpFlow(VerificationApp app, boolean isLast, FlowConfig config) {
    super(app, isLast, config);
    receiverManager = new ReceiverManager(new SmsReceiverController(), this);
  }

  @Override
  void start() {
    // The parser is built with the ReceiverManager and the app's OTP parser. It is installed as
    // the receiver before register passes it to the SMS controller.
    SmsOtpParser parser = new SmsOtpParser(
      receiverManager,
      app.getVerificationParams().getOtpParser()
    );
    receiverManager.setReceiver(parser);
    receiverManager.register(app.getContext());
    VerificationDetail verificationDetail = new VerificationDetail(
      VerificationType.SMSOTP,
      config.getVerificationId(),
      lastMechanism,
      VerificationStatus.STARTED,
      null
    );
    VerificationNotifier.dispatch(
      app.getVerificationParams().getVerificationListener(),
      verificationDetail
    );

      // The countdown and the delayed TimeoutTask both use the server's timeout: 120 s from the
      // start response gives 120000 ms. SmsOtpResponseHandler cancels both on success.
      timer = new VerificationTimer(app.getVerificationParams().getTimerListener(),
              config.getTimeoutMillis());
    timer.start();
    handler.postDelayed(
      new TimeoutTask(flowGroup),
      config.getTimeoutMillis()
    );
  }

  @Override
  void confirm(OtpSubmission session) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    Gson gson = gsonBuilder.create();
    // For account sid AC1 and verification id V9, the path ends in
    // /v2/accounts/AC1/verifications/sms/V9.
    String url =
      Constants.host("https://api.verification.example") + "/v2/accounts/" +
      app.getCredentials().getAccountSid() +
      "/verifications/sms/" +
      config.getVerificationId();
    String body = gson.toJson(
      new OtpConfirmRequest(session.getRequestId())
    );
    HttpRequest request = new HttpRequest(
      url,
      body,
      HttpMethod.POST,
      app.getCredentials()
    );
    HttpSender.send(
      request,
      new ResponseCallback(
        this,
        VerificationStage.CONFIRM,
        VerificationType.SMSOTP,
        session
      )
    );
  }

  @Override
  public void sendVerification(ValidatedPhoneNumber vpn) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    Gson gson = gsonBuilder.create();

    String url =
      Constants.host("https://api.verification.example") + "/v2/accounts/" +
      app.getCredentials().getAccountSid() +
      "/verifications/sms";
    VerifyRequest request = new VerifyRequest(
      app.getId(),
      vpn.toString(),
      app.getVerificationParams().getReplacementVars()
    );
    String body = gson.toJson(request, VerifyRequest.class);

    HttpRequest verifyRequest = new HttpRequest(
      url,
      body,
      HttpMethod.POST,
      app.getCredentials()
    );
    HttpSender.send(
      verifyRequest,
      new ResponseCallback(
        this,
        VerificationStage.START,
        VerificationType.SMSOTP
      )
    );
  }

  @Override
  public void onOtpRequested(String sessionId, int attempts) {
    // The check is strictly greater: with maxCalls 3, a third request still confirms and a fourth
    // fails with error 815. Below the limit, the session id is wrapped in a ResendRequest and sent
    // to every flow in the group.
    if (attempts > config.getMaxCalls()) {
      VerificationNotifier.dispatch(
        app.getVerificationParams().getVerificationListener(),
        new VerificationDetail(
          VerificationType.SMSOTP,
          config.getVerificationId(),
          lastMechanism,
          VerificationStatus.FAILED,
          new VerificationError(
            815,
            "Too many calls in window. Please try again.",
            ""
          )
        )
      );
    } else {
      ResendRequest resendRequest = new ResendRequest(sessionId);
      flowGroup.confirm(resendRequest);
    }
  }

  @Override
  void onTimeout() {
    // The receiver is unregistered before the 802 failure is reported, so later SMS are no longer
    // received.
    receiverManager.unregister(app.getContext());
    VerificationDetail verificationDetail = new VerificationDetail(
      VerificationType.SMSOTP,
      config.getVerificationId(),
      lastMechanism,
      VerificationStatus.FAILED,
        new VerificationError(
                802,
                "verification was not successful within specified time limit",
                null
      )
    );

    VerificationNotifier.dispatch(
      app.getVerificationParams().getVerificationListener(),
      verificationDetail
    );
  }
}
