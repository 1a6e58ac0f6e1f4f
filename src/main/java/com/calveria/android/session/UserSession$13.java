package com.calveria.android.session;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;

import java.util.HashMap;

final class UserSession$13 extends com.calveria.android.internal.UploadTask {
    private UserSession session;
    
    private String query;
    
    private ShieldCallback callback;
    
    private HashMap params;

    UserSession$13(UserSession session, ShieldCallback callback, String query, HashMap params) {
        this.session = session;
        this.callback = callback;
        this.query = query;
        this.params = params;
    }

    @Override
    public final Object call() throws Exception {
        if (method != null && method.length() > 0) {
            if (callback != null) {
                callback.onFailure(ShieldException.unexpectedError(new Throwable(method)));
            }
            return null;
        }
        return session.sendRequest(url, requestId, retry, token, query, params, callback);
    }

}
