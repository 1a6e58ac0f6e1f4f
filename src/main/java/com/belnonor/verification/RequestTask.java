package com.belnonor.verification;

import j20.e0_2;

import java.io.IOException;

class RequestTask implements Runnable {
    private e0_2 call;
    private VerificationFlow session;
    private VerificationStage stage;
    private VerificationType type;
    public RequestTask(e0_2 call, VerificationFlow session, VerificationStage stage, VerificationType type) {
        this.call = call;
        this.session = session;
        this.stage = stage;
        this.type = type;
    }

    @Override
    public void run() {
        String body = null;
        try {
            body = call.a().x();
        } catch (IOException e) {
            VerificationNotifier.dispatch(
                session.app.getVerificationParams().getVerificationListener(),
                new VerificationDetail(
                    VerificationType.NOTP,
                    session.config.getVerificationId(),
                    session.lastMechanism,
                    VerificationStatus.FAILED,
                    new VerificationError(804, "Not able to establish connection to the server", null)
            ));
        }
        VerificationHandler handler = HandlerFactory.createHandler(this.type);
        if (this.stage == VerificationStage.START) {
            handler.onStartResponse(session, body);
        } else {
            handler.onConfirmResponse(session, body);
        }
    }
}
