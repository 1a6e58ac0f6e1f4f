package com.calveria.android.receiver;

/** Told when something on the device calls for a new device signature. */
public interface ReportListener {
    void shouldSendSignature();
}
