/*
 * Countdown that reports the remaining milliseconds to an optional TimerListener once per second
 * and reports 0 when it finishes. With a null listener it reports nothing.
 */
package com.belnonor.verification;

import android.os.CountDownTimer;

import com.belnonor.verification.exposed_interfaces.TimerListener;

public class VerificationTimer extends CountDownTimer {

    private TimerListener listener;

    public VerificationTimer(TimerListener listener, long millisInFuture) {
        super(millisInFuture, 1000);
        this.listener = listener;
    }


    @Override
    public void onTick(long l) {
        if (listener != null)
            listener.getTimerTick(l);
    }

    @Override
    public void onFinish() {
        if (listener != null)
            listener.getTimerTick(0);
    }

}
