package app.callback;

import org.json.JSONObject;

/**
 * Answer of a VerificationService call other than startVerification: the backend's JSON reply, or
 * an error code (the HTTP status, or -1 when the backend could not be reached) with a message.
 */
public interface ResultCallback {
    void onResult(JSONObject result);

    void onError(int errorCode, String errorMessage);
}
