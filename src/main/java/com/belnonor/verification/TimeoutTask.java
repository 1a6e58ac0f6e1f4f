/*
 * Forwards a delayed timeout to the flow group; NotpVerifier posts it to fire after the configured
 * timeout.
 */
package com.belnonor.verification;

public class TimeoutTask implements Runnable {
    private FlowGroup target;

    public TimeoutTask(FlowGroup instance) {
        this.target = instance;
    }

    @Override
    public void run() {
        target.onTimeout();
    }
}
