package com.belnonor.verification.exposed_interfaces;

/**
 * Countdown of a running verification: the milliseconds left each second, then 0.
 */
public interface TimerListener {
  void getTimerTick(long millisUntilFinished);
}
