/*
 * Supplies fixed SDK settings through a factory. The limits live in static fields, so every
 * instance returned by create() reports the same values.
 */
package com.belnonor.verification;

public class DefaultAppSettings implements AppSettings {
    private static int postRetryCount = 0;
    /**
     * RetryOrFailTask fails a submission once its counter exceeds this value, which here means on
     * a count of 21.
     */
    private static int putRetryCount = 20;
    /**
     * NotpVerifier accepts a call when the window count is at most this value: 5 passes, and 6
     * fails with error 815.
     */
    private static int maxCallsInWindow = 5;
    private DefaultAppSettings() {
    }

    public static AppSettings create() {
        return new DefaultAppSettings();
    }

    @Override
    public boolean isSMSAutoReadEnabled() {
        return false;
    }

    @Override
    public int getMaxNoOfCallsInWindowsAllowed() {
        return maxCallsInWindow;
    }

    @Override
    public int getNoOfRetry_POST() {
        return postRetryCount;
    }

    @Override
    public int getNoOfRetry_PUT() {
        return putRetryCount;
    }

    @Override
    public boolean validateSetting(VerificationType type) {
        return true;
    }
}
