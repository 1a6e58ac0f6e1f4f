/*
 * Builds a form-type POST request whose only parameter is a JSON object of the caller's values,
 * passed through the DigestEncoder unless encryption is switched off. storeParameters turns a
 * caller map into that single payload entry, replacing whatever the parameter map held before.
 * setEncrypted must be called before storeParameters to change the payload. getHeaders merges
 * headers from BaseRequest.buildHeaders into the shared header map on every call, and onResponse
 * and onError record the outcome in the public success and error fields.
 */
package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.crypto.DigestEncoder;
import com.calveria.android.internal.LogManager;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest extends BaseRequest {

    private final HashMap<String, String> headers;
    private final HashMap<String, Object> parameters = new HashMap<>();
    private final String apiKey;
    private final LogManager logger;
    private final String baseUrl;
    private final DigestEncoder encryptor;
    public String body;
    public ShieldException error;
    public boolean success = false;
    private boolean encrypted = true;
    private String version;
    private final String salt;

    public ApiRequest(String baseUrl,  String apiKey,
                      LogManager logger, DigestEncoder encryptor, String version,  String salt) {
        this.baseUrl = baseUrl;
        this.logger = logger;
        this.encryptor = encryptor;
        this.apiKey = apiKey;
        this.salt = salt;
        this.headers = new HashMap<>();
        // The constructor seeds one fixed header pair from decoded literals; addHeaders and
        // getHeaders can overwrite it, because putAll replaces entries with equal keys.
        this.headers.put(decode(""), decode(""));
    }

    public void addHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void onError(ShieldException error) {
        try {
            // HTTP failures log the response body as well as the message; other kinds log only the
            // message. If logging throws, the exception is swallowed and the error field is not
            // updated.
            if (error.kind == ShieldException.Kind.HTTP) {
                logger.logError(error, decode(""), error.message, error.body);
            } else {
                logger.logError(error, error.message);
            }
            this.error = error;
        } catch (Exception ignored) {}
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // Headers from buildHeaders are merged on each call and override caller headers with the
        // same name; the live map is returned, not a copy.
        this.headers.putAll(BaseRequest.buildHeaders(baseUrl, salt));
        return headers;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public String getPath() {
        return decode("");
    }

    @Override
    public ReportType getMethod() {
        return ReportType.POST;
    }

    @Override
    public ReportFormat getType() {
        return ReportFormat.FORM;
    }

    @Override
    public Map<String, Object> getParameters() {
        return parameters;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;

    }

    @Override
    public void onResponse(String response) {
        try {
            LogManager.forLevel(Shield.LOG_LEVEL).log(response);
            // A previous error is cleared first; if parsing fails or the key is missing, the
            // JSONException sets a new error and success keeps its earlier value.
            this.error = null;
            ErrorLogger.getInstance().log(decode("") + response);
            JSONObject jsonResponse = new JSONObject(response);
            this.success = jsonResponse.getBoolean(decode(""));

        } catch (JSONException e) {
            this.error = ShieldException.unexpectedError(e);
            ErrorLogger.getInstance().logException(e);
        }
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void storeParameters(Map<String, Object> parameters) {
        String body = decode("");
        try {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (entry.getValue() != null) {
                    // Values are stored as their toString() form, so a number becomes a JSON
                    // string, e.g. 5 is sent as "5"; null values are kept as JSON null rather than
                    // dropped.
                    jsonObject.put(entry.getKey(), entry.getValue().toString());
                } else {
                    jsonObject.put(entry.getKey(), JSONObject.NULL);
                }
            }
            String json = jsonObject.toString();
            body = encrypted ? encryptor.encode(json) : json;
        } catch (Exception e) {
            // On any failure, body keeps its decoded default and is still stored below, so the
            // request always carries exactly one parameter.
            logger.logError(e, decode(""));
        }
        this.parameters.clear();
        this.parameters.put(decode(""), body);
    }

    // Decodes an obfuscated string literal with a 16-bit LFSR key stream
    public static String decode(String encoded) {
        int key = 0xB3DB;
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < encoded.length(); index++) {
            // The feedback bit is the XOR of key bits 0, 2, 3 and 5. For the start key 0xB3DB
            // these are 1, 0, 1, 0, so the bit is 0 and the key shifts to 0x59ED. The first
            // character is therefore XORed with 0x59ED, and the output always has the input's
            // length.
            int bit = (key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1;
            key = (char) (key >> 1 | bit << 15);
            builder.append((char) (encoded.charAt(index) ^ key));
        }
        return builder.toString();
    }
}
