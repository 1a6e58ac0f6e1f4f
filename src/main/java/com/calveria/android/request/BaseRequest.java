package com.calveria.android.request;

import com.calveria.android.ShieldException;

import java.util.HashMap;
import java.util.Map;

/**
 * A request that {@link ConnectionHandler} sends. Its address is {@link #getUrl()}, or {@link #getBaseUrl()} with
 * {@link #getPath()}, or {@link #getEndpoint()} with {@link #getMessage()}; a relative address is taken from the
 * SDK's endpoint. Its body is {@link #getBody()} or, when that is empty, its parameters written in its format.
 * The config fetch ({@link ReportType#CONFIG}) is a GET, every other request a POST.
 */
public abstract class BaseRequest {

    /** {@link ReportType} for most requests; the form POSTs give their {@link ReportFormat} here. */
    public abstract Enum<?> getType();

    public abstract HashMap<String, String> getHeaders();

    public abstract String getVersion();

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getUrl() {
        return null;
    }

    public String getBaseUrl() {
        return null;
    }

    public String getPath() {
        return "";
    }

    public String getEndpoint() {
        return null;
    }

    public String getMessage() {
        return "";
    }

    public ReportType getMethod() {
        return getType() instanceof ReportType ? (ReportType) getType() : ReportType.POST;
    }

    public ReportFormat getFormat() {
        return getType() instanceof ReportFormat ? (ReportFormat) getType() : ReportFormat.DEFAULT;
    }

    public Map<String, Object> getParameters() {
        return null;
    }

    public Map<String, Object> getParams() {
        return null;
    }

    /** The body; the signed reports send their signature. */
    public String getBody() {
        return getSignature();
    }

    public String getSignature() {
        return null;
    }

    public void onResponse(String response) {
    }

    public void onError(ShieldException error) {
        reportError(error);
    }

    public void reportError(ShieldException error) {
    }

    public void clearState(String value) {
    }

    /** The headers that name the site to the backend. */
    public static HashMap<String, String> buildHeaders(String url, String key) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + key);
        return headers;
    }

    protected HashMap<String, String> createHeaders(String name, String token) {
        return buildHeaders(name, token);
    }
}
