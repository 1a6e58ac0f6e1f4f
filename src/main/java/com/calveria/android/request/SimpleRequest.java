/*
 * Holds a JSON-type POST request whose body, parameters and version are set from outside. The
 * constructor rejects null arguments, and the setters substitute a decoded default for null.
 * getHeaders merges freshly built headers from BaseRequest.buildHeaders into one shared map on
 * each call. onError records the failure for getError, while onResponse discards the response, so
 * success is not tracked here.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SimpleRequest extends BaseRequest {
    private final String url;
    private final String appId;
    private String body;
    private Map<String, Object> parameters;
    private HashMap<String, String> headers;
    private ShieldException error;
    private String version;
    private final String salt;

    public SimpleRequest(String url, String appId, String salt) {
        // Kotlin's checkNotNull throws at construction time with the decoded message, so a null
        // url, appId or salt never reaches the fields.
        Intrinsics.checkNotNull(url, decode(""));
        Intrinsics.checkNotNull(appId, decode(""));
        Intrinsics.checkNotNull(salt, decode(""));
        this.url = url;
        this.appId = appId;
        this.salt = salt;
        this.body = decode("");
        this.version = decode("");
        this.headers = new HashMap<>();
    }

    @Override
    public String getBaseUrl() {
        return this.url;
    }

    public void setParameters(Map<String, Object> parameters) {
        Intrinsics.checkNotNull(parameters, decode(""));
        this.parameters = parameters;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // Each call re-merges the built headers into the same map and returns that map itself.
        this.headers.putAll(BaseRequest.buildHeaders(url, salt));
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
        return ReportFormat.JSON;
    }

    @Override
    public Map<String, Object> getParameters() {
        // When parameters were never set, a new empty map is returned on each call, so anything
        // written into it is lost.
        return (this.parameters != null ? this.parameters : new LinkedHashMap<>());
    }

    public ShieldException getError() {
        return this.error;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    public void setBody(String body) {
        this.body = (body != null ? body : decode(""));
    }

    public void setVersion(String version) {
        this.version = (version != null ? version : decode(""));
    }

    @Override
    public void onError(ShieldException error) {
        try {
            // A null error falls through to the else branch, is logged with a null message, and
            // clears the error field.
            if ((error != null ? error.kind : null) == ShieldException.Kind.HTTP) {
                ErrorLogger.getInstance()
                        .logError(
                                error,
                                decode(""),
                                error.message,
                                error.body
                        );
            } else {
                ErrorLogger.getInstance()
                        .logError(error, (error != null ? error.message : null));
            }
            this.error = error;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResponse(String response) {
    }

    // Decodes an obfuscated string literal
    public static String decode(String encoded) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < encoded.length(); index++) {
            // Every character is XORed with the same 16-bit constant, so decoding twice gives back
            // the input.
            builder.append((char) (encoded.charAt(index) ^ 0x64DD));
        }
        return builder.toString();
    }
}
