package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.internal.SessionConfig;
import com.google.gson.Gson;

import java.util.HashMap;

/** Fetches the site's session settings (a {@link SessionConfig}) from the SDK's endpoint. */
public final class RequestClient extends SecureRequest {
    private final String siteId;
    private final String version;
    private SessionConfig config = new SessionConfig();
    private ShieldException error;

    public RequestClient(String siteId, String version) {
        this.siteId = siteId;
        this.version = version;
    }

    @Override
    public ReportType getType() {
        return ReportType.CONFIG;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return createHeaders(siteId, siteId);
    }

    @Override
    public String getVersion() {
        return version;
    }

    /** The settings are served at the endpoint itself. */
    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public void onResponse(String response) {
        try {
            config = new Gson().fromJson(response, SessionConfig.class);
            error = null;
        } catch (RuntimeException e) {
            error = ShieldException.unexpectedError(e);
        }
    }

    @Override
    public void onError(ShieldException error) {
        this.error = error;
    }

    public ShieldException getError() {
        return error;
    }

    public SessionConfig getConfig() {
        return config;
    }
}
