/*
 * Carries a flash-call result into the confirm step. The three constructor strings come back
 * through getSessionId, getRequestId and getToken. A counter bumped by complete() comes back
 * through getStatusCode, and RetryOrFailTask compares that counter with the PUT retry limit.
 */
package com.belnonor.verification;

class CallResult implements OtpSubmission {
    private String status;
    private String message;
    private String callSid;
    private int calls;
    CallResult(String status, String message, String callSid) {
        this.status = status;
        this.message = message;
        this.callSid = callSid;
        this.calls = 0;
    }

    @Override
    public String getSessionId() {
        return this.status;
    }

    @Override
    public String getRequestId() {
        return this.message;
    }

    @Override
    public String getOtp() {
        return null;
    }

    @Override
    public String getToken() {
        return this.callSid;
    }

    @Override
    public int getStatusCode() {
        return this.calls;
    }

    @Override
    public void complete() {
        this.calls += 1;
    }
}
