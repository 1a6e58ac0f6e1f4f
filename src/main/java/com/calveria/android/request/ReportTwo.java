/*
 * Describes an extended report request whose constructor rejects a null endpoint, label or API key
 * and fills signature and version with decode results, so they are never null. Headers accumulate
 * in one map that is refreshed from BaseRequest.buildHeaders on each getHeaders call. Parameters
 * come from extras or an empty ordered map, and reportError logs through ErrorLogger while
 * tolerating a null error.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ReportTwo extends BaseRequest {
    private final String apiKey;
    private final String label;
    private final String endpoint;
    private String signature;
    private String appVersion;
    private HashMap<String, String> headers;
    private Map<String, Object> extras;

    public ReportTwo(String endpoint, String label, String apiKey) {
        super();
        // Intrinsics.checkNotNull throws NullPointerException with the decoded message when its
        // argument is null, so construction stops before any field is set.
        Intrinsics.checkNotNull(endpoint, decode(""));
        Intrinsics.checkNotNull(label, decode(""));
        Intrinsics.checkNotNull(apiKey, decode(""));
        this.endpoint = endpoint;
        this.label = label;
        this.apiKey = apiKey;
        this.signature = decode("");
        this.appVersion = decode("");
        this.headers = new HashMap<>();
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public void reportError(ShieldException error) {
        try {
            if (null != error && ShieldException.Kind.HTTP == error.kind) {
                ErrorLogger.getInstance().logError(error, (decode("")), new Object[]{error.message, error.body});
            } else {
                // For a null error the message passed is null; the length of the argument array is
                // the same derived value that decode uses as its starting index.
                ErrorLogger.getInstance().logError(error, null != error ? error.message : null, new Object[(int) keyTable[1] ^ 0x594b376c]);
            }

        } catch (Exception exep) {}
    }

    @Override
    public HashMap<String, String> getHeaders() {
        // Entries from earlier calls stay in the map, and keys that buildHeaders returns again
        // overwrite their old values.
        headers.putAll(BaseRequest.buildHeaders(endpoint, apiKey));
        return headers;
    }

    @Override
    public Map<String, Object> getParams() {
        // When extras is null, a new empty LinkedHashMap is returned on each call, so changes made
        // to it are not kept.
        return null != extras ? extras : new LinkedHashMap<>();
    }

    @Override
    public String getMessage() {
        return decode("");
    }

    @Override
    public ReportFormat getFormat() {
        return ReportFormat.DEFAULT;
    }

    @Override
    public ReportType getType() {
        return ReportType.EXTENDED;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        // Substituting the decoded default keeps getSignature from ever returning null.
        this.signature = (null == signature) ? decode("") : signature;
    }

    @Override
    public String getVersion() {
        return appVersion;
    }

    public void setVersion(String appVersion) {
        this.appVersion = (null == appVersion) ? decode("") : appVersion;
    }

    @Override
    public void clearState(String value){
    }

    // XORs every character of an obfuscated constant with the next state of a 16-bit shift register.
    public static String decode(String reports) {
        int report_c_1 = (int) keyTable[3] ^ 0x45566d23;
        StringBuilder r = new StringBuilder();
        for (int i = (int) keyTable[1] ^ 0x594b376c; i < reports.length(); i += (int) keyTable[2] ^ 0x67c9fd56) {
            // The feedback bit is four right shifts of the state XORed together and masked by the
            // same derived value used as the loop step.
            int report_c_2 = (report_c_1 >> ((int) keyTable[1] ^ 0x594b376c) ^ report_c_1 >> (0x56f64691 ^ (int) keyTable[0])
                    ^ report_c_1 >> (0x5e8b5bd ^ (int) keyTable[4]) ^ report_c_1 >> 5) & ((int) keyTable[2] ^ 0x67c9fd56);
            report_c_1 = (char) (report_c_1 >> ((int) keyTable[2] ^ 0x67c9fd56) | report_c_2 << ((int) keyTable[5] ^ 0x286071f2));
            r.append((char) (reports.charAt(i) ^ report_c_1));
        }
        return r.toString();
    }

    private static long keyTable[] = new long[6];
    static { keyTable[0] = 1458980499l; keyTable[1] = 1498101612l;  keyTable[2] = 1741290839l;  keyTable[3] = 1163280210l;  keyTable[4] = 99136958l;  keyTable[5] = 677409277l; }
}
