package network;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Posts JSON bodies; the answer comes back on OkHttp's thread through the callback.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient();

    public void post(String url, String jsonBody, Map<String, String> headers, Callback callback) {
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(jsonBody, JSON));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getValue() != null) {
                request.header(header.getKey(), header.getValue());
            }
        }
        client.newCall(request.build()).enqueue(callback);
    }
}
