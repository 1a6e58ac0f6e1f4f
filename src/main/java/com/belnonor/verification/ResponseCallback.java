/*
 * Moves OkHttp's background-thread callbacks onto the flow's main-thread Handler, so results and
 * failures are processed in order on the main thread.
 */
package com.belnonor.verification;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class ResponseCallback implements Callback {

  private VerificationFlow flow;
  private OtpSubmission session;
  private VerificationType verificationType;
  private VerificationStage step;

  public ResponseCallback(
    VerificationFlow flow,
    VerificationStage step,
    VerificationType verificationType
  ) {
    this.flow = flow;
    this.step = step;
    this.verificationType = verificationType;
  }

  /**
   * Constructor for the confirm stage. The START constructor leaves session null, and
   * RetryOrFailTask then receives that null.
   */
  public ResponseCallback(
    VerificationFlow flow,
    VerificationStage step,
    VerificationType verificationType,
    OtpSubmission session
  ) {
    this.flow = flow;
    this.step = step;
    this.verificationType = verificationType;
    this.session = session;
  }

  @Override
  public void onFailure(Call call, IOException e) {
    flow.handler.post(new RetryOrFailTask(flow, verificationType, session));
  }

  @Override
  public void onResponse(Call call, Response response) {
    // The response is passed on unread, and RequestTask consumes it on the main thread.
    flow.handler.post(new RequestTask(response, flow, step, verificationType));
  }
}
