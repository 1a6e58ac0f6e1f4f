package com.belnonor.verification;

import com.belnonor.verification.exposed_interfaces.TimerListener;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * What one verify() call runs with: its listeners, the timeout in seconds (NOTP), the variables
 * sent with start requests and the pattern that finds the OTP in an SMS (null for the default).
 */
public class VerificationParams {

  private VerificationListener verificationListener;
  private TimerListener timerListener;
  private int timeout;
  private Map<String, String> replacementVars;
  private Pattern otpParser;

  private VerificationParams(Builder builder) {
    this.verificationListener = builder.verificationListener;
    this.timerListener = builder.timerListener;
    this.timeout = builder.timeout;
  }

  public VerificationListener getVerificationListener() {
    return verificationListener;
  }

  public TimerListener getTimerListener() {
    return timerListener;
  }

  public int getTimeout() {
    return timeout;
  }

  public Map<String, String> getReplacementVars() {
    return replacementVars;
  }

  public Pattern getOtpParser() {
    return otpParser;
  }

  public static class Builder {
    private VerificationListener verificationListener;
    private TimerListener timerListener;
    private int timeout;

    public Builder setVerificationListener(VerificationListener verificationListener) {
      this.verificationListener = verificationListener;
      return this;
    }

    public Builder setTimerListener(TimerListener timerListener) {
      this.timerListener = timerListener;
      return this;
    }

    /** Seconds. */
    public Builder setTimeout(int timeout) {
      this.timeout = timeout;
      return this;
    }

    public VerificationParams build() {
      return new VerificationParams(this);
    }
  }
}
