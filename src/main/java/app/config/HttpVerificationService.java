package app.config;

import android.content.Context;
import android.util.Log;

import app.callback.ResultCallback;

import co.belrabex.hypersnapsdk.model.VerificationStartResponse;
import co.belrabex.hypersnapsdk.objects.AdditionalDetails;
import co.belrabex.hypersnapsdk.objects.DocumentInfo;
import co.belrabex.hypersnapsdk.objects.FailedScreenInfo;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The VerificationService that UserSession hands out: each call is a JSON request to the SDK's
 * backend at baseUrl, answered on OkHttp's thread.
 */
public class HttpVerificationService extends VerificationService {

    private static final String TAG = "HttpVerificationService";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final String baseUrl;
    private final OkHttpClient client;
    private final Gson gson = new Gson();

    public HttpVerificationService(String baseUrl, OkHttpClient client) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    @Override
    public void startVerification(String module, String tag, String txnId, List<Integer> faceGroupIds, FailedScreenInfo failedScreenInfo, final VerificationCallback callback) {
        JSONObject body = json("module", module, "tag", tag, "txnId", txnId, "faceGroupIds", faceGroupIds, "failedScreenInfo", failedScreenInfo);
        client.newCall(post("v1/verification/start", body)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNoNetwork();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody reply = response.body()) {
                    String text = reply.string();
                    if (response.isSuccessful()) {
                        callback.onSuccess(gson.fromJson(text, VerificationStartResponse.class));
                    } else {
                        callback.onError(response.code(), text);
                    }
                } catch (IOException | JsonParseException e) {
                    callback.onError(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void loadConfig(ResultCallback callback) {
        send(new Request.Builder().url(baseUrl + "v1/config").get().build(), callback);
    }

    @Override
    public void submitDetails(Context context, String module, String tag, String txnId, AdditionalDetails additionalDetails, JSONObject personalDetails, JSONObject kycDetails, List<Integer> faceGroupIds, ResultCallback callback) {
        send(post("v1/details", json("module", module, "tag", tag, "txnId", txnId, "additionalDetails", additionalDetails,
                "personalDetails", personalDetails, "kycDetails", kycDetails, "faceGroupIds", faceGroupIds)), callback);
    }

    @Override
    public void submitDocument(Context context, String module, String tag, String txnId, DocumentInfo documentInfo, JSONObject personalDetails, JSONObject kycDetails, List<Integer> faceGroupIds, ResultCallback callback) {
        send(post("v1/document", json("module", module, "tag", tag, "txnId", txnId, "documentInfo", documentInfo,
                "personalDetails", personalDetails, "kycDetails", kycDetails, "faceGroupIds", faceGroupIds)), callback);
    }

    @Override
    public void uploadFile(Context context, final String url, File file) {
        Request request = new Request.Builder().url(url)
                .put(RequestBody.create(file, MediaType.get("application/octet-stream"))).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "upload to " + url + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "upload to " + url + " answered " + response.code());
                }
                response.close();
            }
        });
    }

    private Request post(String path, JSONObject body) {
        return new Request.Builder().url(baseUrl + path).post(RequestBody.create(body.toString(), JSON)).build();
    }

    private void send(Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-1, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody reply = response.body()) {
                    String text = reply.string();
                    if (response.isSuccessful()) {
                        callback.onResult(new JSONObject(text));
                    } else {
                        callback.onError(response.code(), text);
                    }
                } catch (IOException | JSONException e) {
                    callback.onError(-1, e.toString());
                }
            }
        });
    }

    /** A JSON object of the given names and values; lists become arrays and the SDK's objects their JSON. */
    private JSONObject json(Object... namesAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                Object value = namesAndValues[i + 1];
                if (value == null) {
                    value = JSONObject.NULL;
                } else if (value instanceof List) {
                    value = new JSONArray((List<?>) value);
                } else if (!(value instanceof String || value instanceof JSONObject)) {
                    value = new JSONObject(gson.toJson(value));
                }
                object.put((String) namesAndValues[i], value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }
}
