/*
 * Fetches a configuration through a connection handler and delivers its string and integer values
 * to a callback as a two-entry string map. load hands the request to the handler, whose status
 * reports reach handleStatus. There the values are cached in shared preferences unless the loader
 * is read-only, then passed to onSuccess; request errors and thrown exceptions go to onFailure.
 */
package com.calveria.android.session;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.request.ConfigRequest;
import com.calveria.android.request.ConnectionHandler;

import java.util.HashMap;
import java.util.Map;

public final class CachedConfigLoader implements ConfigSource {

    private final ConfigRequest result;
    private final ConnectionHandler fetcher;

    
    /**
     * Set only by the constructor; when true, fetched values are delivered but never written to
     * preferences.
     */
    private boolean readOnly = false;
    
    private final SharedPreferences prefs;

    public CachedConfigLoader(ConfigRequest result, ConnectionHandler fetcher, SharedPreferences prefs, boolean readOnly) {
        this.result = result;
        this.fetcher = fetcher;
        this.prefs = prefs;
        this.readOnly = readOnly;
    }
    
    private void handleStatus(ShieldCallback callback, ConnectionHandler.Status status) {
        try {
            // Any status other than READY triggers neither onSuccess nor onFailure.
            if (status == ConnectionHandler.Status.READY)
                if (result.exception == null) {
                    String stringKey = (readOnly)
                            ? CachedConfigLoader.decode("")
                            : CachedConfigLoader.decode("");
                    String intKey = (readOnly)
                            ? CachedConfigLoader.decode("")
                            : CachedConfigLoader.decode("");
    
                    String stringValue = result.response.getString(CachedConfigLoader.decode(""));
                    // Defaults to 1 when the response has no usable integer entry.
                    int intValue = result.response.optInt(CachedConfigLoader.decode(""), 1);

                    // Values are only cached when the loader is not in read-only mode
                    if (!readOnly) {
                        prefs.edit().putString(stringKey, stringValue).apply();
                        // Each write opens its own editor and applies asynchronously, and the
                        // integer is stored as its decimal string.
                        prefs.edit().putString(intKey, String.valueOf(intValue)).apply();
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put(CachedConfigLoader.decode(""), stringValue);
                    map.put(CachedConfigLoader.decode(""), String.valueOf(intValue));

                    callback.onSuccess(map);
                } else {
                    callback.onFailure(result.exception);
                }
        } catch (Exception ex) {
            // Because onSuccess runs inside this try, an exception thrown from onSuccess also
            // leads to onFailure.
            callback.onFailure(ShieldException.unexpectedError(ex));
        }
    }

    @Override
    public final void load(final ShieldCallback<Map<String, String>> callback) {
        CachedConfigLoader CS = this;
        fetcher.execute(result, status -> CS.handleStatus(callback, status));
    }

    // Reverses the literal obfuscation: each char is XORed with a 16-bit LFSR keystream.
    public static String decode(String s) {
        int key = 0x8358;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // The feedback bit is the XOR of register bits 0, 2, 3 and 5, and it enters at bit 15
            // as the register shifts right.
            int bit = (key ^ key >> 2 ^ key >> 3 ^ key >> 5) & 1;
            key = (char) (key >> 1 | bit << 15);
            builder.append((char) (s.charAt(i) ^ key));
        }
        return builder.toString();
    }
}
