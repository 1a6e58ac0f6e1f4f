package com.calveria.android.session;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;

import java.util.HashMap;

final class UserSession$12 extends com.calveria.android.internal.UploadTask {
    private UserSession session;
    private ShieldCallback callback;
    private HashMap contexts;
    private String contextsSize;

    UserSession$12(UserSession userSession, ShieldCallback s2sContext, String version, HashMap userId) {
        this.session = userSession;
        this.callback = s2sContext;
        this.contextsSize = version;
        this.contexts = userId;
    }

    @Override
    public final Object call() throws Exception {
        if (this.method == null || this.method.length() <= 0) {
            return this.session.sendRequest(this.url, this.requestId, this.retry, this.token, this.contextsSize, this.contexts, this.callback);
        }
        if (this.callback != null) {
            this.callback.onFailure(ShieldException.unexpectedError(new Throwable(this.method)));
        }
        return null;
    }
}
