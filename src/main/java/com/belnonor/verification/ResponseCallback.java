package com.belnonor.verification;

import j20.e0_2;

import java.io.IOException;

/**
 * Network callback that moves each outcome onto the flow's handler. That handler is bound to the
 * main looper, so handling runs on the main thread.
 */
public class ResponseCallback implements j20.f_2 {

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

  /**
   * An IOException goes to RetryOrFailTask. The session is null when this callback was built with
   * the three-argument constructor.
   */
  @Override
  public void onFailure(j20.e_2 call, IOException e) {
    flow.handler.post(new RetryOrFailTask(flow, verificationType, session));
  }

  /**
   * Every response, whatever its status code, is passed on with the stage this callback was
   * created for.
   */
  @Override
  public void onResponse(j20.e_2 call, e0_2 response) {
    flow.handler.post(new RequestTask(response, flow, step, verificationType));
  }
}
