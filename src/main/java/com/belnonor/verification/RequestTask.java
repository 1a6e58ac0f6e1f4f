/*
 * Turns an HTTP response into a call on the verification handler. The constructor reads the whole
 * body at once and keeps any read error. run() then either reports a connection failure (804), or
 * gets the type's handler from HandlerFactory and passes the body to the start or confirm path by
 * stage.
 */
package com.belnonor.verification;

import okhttp3.Response;

import java.io.IOException;

class RequestTask implements Runnable {
    private Response call;
    private VerificationFlow session;
    private VerificationStage stage;
    private VerificationType type;
    private String body;
    private IOException bodyError;
    public RequestTask(Response call, VerificationFlow session, VerificationStage stage, VerificationType type) {
        this.call = call;
        this.session = session;
        this.stage = stage;
        this.type = type;
        try {
            // OkHttp's string() reads and closes the body and can be consumed only once, so the
            // text is read here and stored for run().
            this.body = call.body().string();
        } catch (IOException e) {
            this.bodyError = e;
        }
    }

    @Override
    public void run() {
        String body = this.body;
        if (this.bodyError != null) {
            VerificationNotifier.dispatch(
                session.app.getVerificationParams().getVerificationListener(),
                new VerificationDetail(
                    this.type,
                    session.config == null ? "" : session.config.getVerificationId(),
                    session.lastMechanism,
                    VerificationStatus.FAILED,
                    new VerificationError(804, "Not able to establish connection to the server", null)
            ));
            return;
        }
        VerificationHandler handler = HandlerFactory.createHandler(this.type);
        // Any stage other than START, which here means CONFIRM, goes to onConfirmResponse.
        if (this.stage == VerificationStage.START) {
            handler.onStartResponse(session, body);
        } else {
            handler.onConfirmResponse(session, body);
        }
    }
}
