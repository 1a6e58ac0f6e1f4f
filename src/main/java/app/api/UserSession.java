package app.api;

import app.config.HttpVerificationService;
import app.config.VerificationService;

import okhttp3.OkHttpClient;

/**
 * The SDK's session: where its backend is, and the service that talks to it.
 */
public class UserSession {

    private static String baseUrl;
    private static VerificationService verificationService;

    /**
     * Sets the backend's base URL (ending in "/"); to be called before the first
     * getVerificationService, which builds the service once.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        verificationService = null;
    }

    public static synchronized VerificationService getVerificationService() {
        if (verificationService == null) {
            verificationService = new HttpVerificationService(baseUrl, new OkHttpClient());
        }
        return verificationService;
    }
}
