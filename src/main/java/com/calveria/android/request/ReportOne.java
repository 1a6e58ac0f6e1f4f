/*
 * Describes a basic report request to an endpoint. Headers come from BaseRequest.buildHeaders
 * using the API key, the parameters and message are built from decode results, and signature and
 * version are plain settable fields. reportError logs a failure through ErrorLogger and keeps the
 * last logged exception in the public error field, while the format is left null.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

public final class ReportOne extends BaseRequest {
    private final String apiKey;
    private final String label;
    private final String endpoint;
    /**
     * keyTable is static, so it is filled before this instance field is computed; the flag is the
     * low bit of the same value that decode uses as its starting index.
     */
    public boolean enabled = ((0x3a246c09      ^ keyTable [0]) & 1) != 0;
    public ShieldException error;
    private String signature;
    private String appVersion;


    public ReportOne(String endpoint, String label, String apiKey) {
        this.apiKey = apiKey;
        this.endpoint = endpoint;
        this.label = label;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public void reportError(ShieldException error) {
        // A null error throws inside the try and is swallowed, so error keeps its previous value;
        // the same happens if the logging call itself throws.
        try {
            if (ShieldException.Kind.HTTP == error.kind) {
                ErrorLogger.getInstance().logError(error, (decode("")), new Object[]{error.message, error.body});
            } else {
                ErrorLogger.getInstance().logError(error, error.message, new Object[0x3a246c09 ^ (int) keyTable[0]]);
            }
            this.error = error;

        } catch (Exception exep) {}
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return BaseRequest.buildHeaders(endpoint, apiKey);
    }

    @Override
    public Map<String, Object> getParams() {
        // A new map is made on each call, holding two entries whose keys come from decode: one
        // with a string value and one with true.
        HashMap<String, Object> params = new HashMap<>();
        params.put((decode("")), (decode("")));
        params.put((decode("")), true);
        return params;
    }

    @Override
    public String getMessage() {
        return String.format((decode("")), apiKey);
    }

    @Override
    public ReportFormat getFormat() {
        // Callers must handle a null format from this request.
        return null;
    }

    @Override
    public ReportType getType() {
        return ReportType.BASIC;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public String getVersion() {
        return appVersion;
    }

    public void setVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public void clearState(String value){
    }

    // XORs every character of an obfuscated constant with a fixed key and with its position.
    public static String decode(String s) {
        StringBuilder r = new StringBuilder();
        int key = (int) keyTable[3] ^ 0x3eda2bd8;
        int modulus = 0x42a3a497 ^ (int) keyTable[4];
        for (int i = (int) keyTable[0] ^ 0x3a246c09; i < s.length(); i += (int) keyTable[1] ^ 0x7c82deab) { r.append((char) (i % modulus ^ (s.charAt(i) ^ key))); }
        return r.toString();
    }

    private static long keyTable[] = new long[5];
    static { keyTable[0] = 975465481l; keyTable[1] = 2088951466l;  keyTable[2] = 1633486294l;  keyTable[3] = 1054507833l;  keyTable[4] = 1118002024l; }
}
