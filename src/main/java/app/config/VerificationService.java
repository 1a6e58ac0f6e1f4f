/*
 * Contract for the backend behind VerificationClient. It covers starting a verification, loading
 * configuration, submitting details or a document, and uploading a file. Results come back
 * asynchronously through callbacks. startVerification reports through VerificationCallback,
 * loadConfig and both submit methods through ResultCallback, and uploadFile returns nothing.
 */
package app.config;

import android.content.Context;

import app.callback.ResultCallback;

import co.belrabex.hypersnapsdk.model.VerificationStartResponse;
import co.belrabex.hypersnapsdk.objects.AdditionalDetails;
import co.belrabex.hypersnapsdk.objects.DocumentInfo;
import co.belrabex.hypersnapsdk.objects.FailedScreenInfo;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public abstract class VerificationService {

    /**
     * Takes no Context, unlike the submit and upload methods, so the client's network check is the
     * only one made before this call.
     */
    public abstract void startVerification(String module, String tag, String txnId, List<Integer> faceGroupIds, FailedScreenInfo failedScreenInfo, VerificationCallback callback);

    public abstract void loadConfig(ResultCallback callback);

    public abstract void submitDetails(Context context, String module, String tag, String txnId, AdditionalDetails additionalDetails, JSONObject personalDetails, JSONObject kycDetails, List<Integer> faceGroupIds, ResultCallback callback);

    public abstract void submitDocument(Context context, String module, String tag, String txnId, DocumentInfo documentInfo, JSONObject personalDetails, JSONObject kycDetails, List<Integer> faceGroupIds, ResultCallback callback);

    public abstract void uploadFile(Context context, String url, File file);

    /**
     * Three separate outcomes for starting a verification: a parsed start response, a coded error,
     * or no network. VerificationClient calls onError itself with code 2 for a null context, and
     * onNoNetwork when offline.
     */
    public interface VerificationCallback {
        void onSuccess(VerificationStartResponse response);
        void onError(int errorCode, String errorMessage);
        void onNoNetwork();
    }
}
