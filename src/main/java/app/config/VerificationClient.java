/*
 * Singleton front end that forwards verification, configuration, submission and upload calls to
 * one VerificationService. Only startVerification checks its inputs first: a null context or a
 * missing network connection is reported through the callback instead of reaching the service. The
 * other methods pass their arguments through unchanged, so any checks for them depend on the
 * service.
 */
package app.config;

import android.content.Context;

import app.api.UserSession;
import app.callback.ResultCallback;

import co.belrabex.hypersnapsdk.helpers.NetworkHelper;
import co.belrabex.hypersnapsdk.objects.AdditionalDetails;
import co.belrabex.hypersnapsdk.objects.DocumentInfo;
import co.belrabex.hypersnapsdk.objects.FailedScreenInfo;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class VerificationClient {

    private static VerificationClient              instance;
    private final  String                          tag        = getClass().getSimpleName();
    /**
     * The service is read from UserSession once, when the singleton is built, and reused for every
     * later call.
     */
    private final  VerificationService            apiService = UserSession.getVerificationService();

    /**
     * Synchronized so that concurrent first calls cannot build two instances. Every call after the
     * first returns the same object.
     */
    public static synchronized VerificationClient getInstance() {
        if (instance == null) {
            instance = new VerificationClient();
        }
        return instance;
    }

    public void startVerification(Context context, String module, String tag, String txnId, List<Integer> faceGroupIds, FailedScreenInfo failedScreenInfo, VerificationService.VerificationCallback callback) {
        // A null context is reported as error code 2 through onError, and nothing further runs.
        if (context == null) {
            callback.onError(2, "context cannot be null");
            return;
        }
        // When NetworkHelper.isConnected(context) is false, only onNoNetwork is called and no request is made.
        if (!NetworkHelper.isConnected(context)) {
            callback.onNoNetwork();
            return;
        }
        // The callback goes to the service unchanged, so onSuccess or onError comes from the
        // service's result.
        apiService.startVerification(module, tag, txnId, faceGroupIds, failedScreenInfo, callback);
    }

    /**
     * Forwards directly, with no context or network check.
     */
    public void loadConfig(ResultCallback callback) {
        apiService.loadConfig(callback);
    }

    /**
     * Passes straight through with no context or network check, unlike startVerification.
     */
    public void submitDetails(Context context, String module, String tag, String txnId, AdditionalDetails additionalDetails, JSONObject personalDetails, JSONObject kycDetails, List<Integer> faceGroupIds, ResultCallback callback) {
        apiService.submitDetails(context, module, tag, txnId, additionalDetails, personalDetails, kycDetails, faceGroupIds, callback);
    }

    /**
     * Like submitDetails, this only forwards. The tagKYCWithDetails argument fills the service's
     * kycDetails parameter.
     */
    public void submitDocument(Context context, String module, String tag, String txnId, DocumentInfo documentInfo, JSONObject personalDetails, JSONObject tagKYCWithDetails, List<Integer> faceGroupIds, ResultCallback callback) {
        apiService.submitDocument(context, module, tag, txnId, documentInfo, personalDetails, tagKYCWithDetails, faceGroupIds, callback);
    }

    /**
     * Forwards without a callback, so the caller gets no result or error from the upload.
     */
    public void uploadFile(final Context context, String url, final File file) {
        apiService.uploadFile(context, url, file);
    }
}
