/*
 * Base for verification flows. Each flow owns a Handler on the main looper, where network results
 * and timeouts are processed, and a FlowGroup that starts out holding only itself. app, config,
 * receiverManager and timer are shared state that response handlers also read and change.
 */
package com.belnonor.verification;

import android.os.Handler;
import android.os.Looper;

import com.belnonor.verification.verification_apps.VerificationApp;

public abstract class VerificationFlow {

  protected Handler handler;
  protected VerificationApp app;
  protected FlowGroup flowGroup;
  protected ReceiverManager receiverManager;
  protected FlowConfig config;
  protected VerificationTimer timer;

  /**
   * Boxed and true by default, so a flow built without isLast reports itself as the last
   * mechanism.
   */
  protected Boolean lastMechanism = true;

  VerificationFlow(VerificationApp app) {
    handler = new Handler(Looper.getMainLooper());
    this.app = app;
    this.flowGroup = new FlowGroup(this);
  }

  VerificationFlow(VerificationApp app, boolean isLast, FlowConfig config) {
    handler = new Handler(Looper.getMainLooper());
    this.app = app;
    this.config = config;
    this.lastMechanism = isLast;
    this.flowGroup = new FlowGroup(this);
  }

  abstract void start();

  abstract void confirm(OtpSubmission session);

  public abstract void sendVerification(ValidatedPhoneNumber vpn);

  abstract void onTimeout();
}
