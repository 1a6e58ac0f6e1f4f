package com.belnonor.verification;

/**
 * Runnable that completes a submission and then has every flow in the group confirm it.
 */
class ResultDispatcher implements Runnable {

  VerificationFlow flow;
  OtpSubmission session;

  public ResultDispatcher(VerificationFlow flow, OtpSubmission session) {
    this.flow = flow;
    this.session = session;
  }

  @Override
  public void run() {
    session.complete();
    flow.flowGroup.confirm(session);
  }
}
