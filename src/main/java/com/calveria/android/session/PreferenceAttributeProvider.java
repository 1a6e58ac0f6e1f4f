/*
 * Fetches a session configuration through a ConnectionHandler using a RequestClient, stores each
 * of its fields under one of twelve SharedPreferences keys, and hands the same values as a string
 * map to a ShieldCallback. fetchAttributes starts the fetch, and the static onFetched handler runs
 * with the ConnectionResult. On a client error or a thrown Throwable it reports a fixed default
 * map; otherwise it writes the config and reports its values. clearStored removes the same twelve
 * keys that onFetched writes. Key names and log messages all come from the static decode routine,
 * which reads the shared keys array.
 */
package com.calveria.android.session;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.internal.SessionConfig;
import com.calveria.android.logging.ErrorLogger;
import com.calveria.android.request.ConnectionHandler;
import com.calveria.android.request.RequestClient;

import kotlin.collections.CollectionsKt;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class PreferenceAttributeProvider implements AttributeProvider {

    // Seeds for the string decoder
    private static long[] keys = new long[6];

    static {
        // Every decode call reads these entries through references to this one array, so changing
        // any entry changes every decoded key name and message.
        keys[0] = 1827892889L;
        keys[1] = 1604394932L;
        keys[2] = 2060415669L;
        keys[3] = 1048171666L;
        keys[4] = 1253334750L;
        keys[5] = 1584206048L;
    }

    // Decodes an obfuscated string constant
    public static String decode(String s) {
        // The state register starts from a seed mixed with a constant; from the first update
        // onward the char cast keeps it at 16 bits.
        int state = (int) keys[1] ^ 0x5fa12a6d;
        StringBuilder builder = new StringBuilder();
        long[] stepKeys;
        int notIndex;
        int stepRest;
        // Both the start index and the advance between characters are computed from seed entries;
        // input characters are read only while the index is below the input length.
        for (int index = (int) keys[0] ^ 0x6cf36e99; index < s.length(); index = index + ((int) stepKeys[4] ^ 0x4ab45edf)
                + ((int) stepKeys[4] ^ 0x4ab45edf) + (~((int) stepKeys[4] ^ 0x4ab45edf) | notIndex) + stepRest) {
            long[] shiftKeys = keys;
            // Each pass first advances the state like a feedback shift register: right-shifted
            // copies of the state are XORed and masked, and the result is inserted at the top as
            // the state moves right.
            char feedback = (char) ((state >> ((int) shiftKeys[0] ^ 0x6cf36e99) ^ state >> (0x7acf72b7 ^ (int) shiftKeys[2])
                    ^ state >> (0x3e79d491 ^ (int) shiftKeys[3]) ^ state >> 5) & ((int) shiftKeys[4] ^ 0x4ab45edf));
            state = (char) (state >> ((int) shiftKeys[4] ^ 0x4ab45edf) | feedback << ((int) shiftKeys[5] ^ 0x5e6d10ef));
            // The output depends on both the input character and the freshly advanced state, so
            // the same input character at two positions generally yields different output.
            char current = s.charAt(index);
            int sum = current + state;
            long[] charKeys = keys;
            int shifted = ((int) charKeys[4] ^ 0x4ab45edf) + sum;
            int mask = ~current | ~state;
            // The final cast keeps the low 16 bits of the mixed value, so overflow in the int
            // arithmetic wraps into the char range instead of failing.
            builder.append((char) (shifted + mask - (sum - (((int) charKeys[4] ^ 0x4ab45edf) + sum + mask))));
            stepKeys = keys;
            // These locals feed the loop's update expression, which derives the next index from
            // the current one.
            int next = ((int) stepKeys[4] ^ 0x4ab45edf) + index;
            int nextTwice = ((int) stepKeys[4] ^ 0x4ab45edf) + index + ((int) stepKeys[4] ^ 0x4ab45edf);
            notIndex = ~index;
            stepRest = next - (nextTwice + (~((int) stepKeys[4] ^ 0x4ab45edf) | notIndex));
        }
        return builder.toString();
    }

    /**
     * Collaborators kept for the provider's lifetime; onFetched reads client's error and config
     * after loader reports a result.
     */
    private final RequestClient client;
    private final ConnectionHandler loader;
    /**
     * May be null: every read and write below checks it first, so with null preferences nothing is
     * stored or cleared, but callbacks still receive their maps.
     */
    private final SharedPreferences prefs;

    /**
     * One preference key name per config field written by onFetched and removed by clearStored;
     * keyTracking through keyFlagged also serve as keys in the maps passed to the callback.
     */
    private final String keyEnabled;
    private final String keyVersion;
    private final String keyActive;
    private final String keyTracking;
    private final String keyCount;
    private final String keyTimestamp;
    private final String keyTags;
    private final String keyOptOut;
    private final String keyLimit;
    private final String keyRetries;
    private final String keyToken;
    private final String keyFlagged;

    /**
     * client and loader must be non-null, or Intrinsics.checkNotNull throws a NullPointerException
     * before any field is set; pref is not checked.
     */
    public PreferenceAttributeProvider(RequestClient client, ConnectionHandler loader, SharedPreferences pref) {
        Intrinsics.checkNotNull(client, decode(""));
        Intrinsics.checkNotNull(loader, decode(""));

        this.client = client;
        this.loader = loader;
        this.prefs = pref;

        // Each key name is decoded once per instance and reused afterwards, so clearStored removes
        // exactly the names that onFetched writes for the same instance.
        this.keyEnabled = decode("");
        this.keyVersion = decode("");
        this.keyActive = decode("");
        this.keyTracking = decode("");
        this.keyCount = decode("");
        this.keyTimestamp = decode("");
        this.keyTags = decode("");
        this.keyOptOut = decode("");
        this.keyLimit = decode("");
        this.keyRetries = decode("");
        this.keyToken = decode("");
        this.keyFlagged = decode("");
    }

    /**
     * Passes this provider and the caller's callback into a lambda, so the static onFetched can
     * reach the client, preferences and key fields once loader reports its ConnectionResult.
     */
    @Override
    public final void fetchAttributes(ShieldCallback<Map<String, String>> callback) {
        loader.fetch(client, result -> onFetched(this, callback, result));
    }

    /**
     * Removes each of the twelve keys with its own editor and apply(). The whole method does
     * nothing when prefs is null, and removing an absent key has no effect. apply() updates the
     * in-memory preferences at once and writes to disk later.
     */
    @Override
    public final void clearStored() {
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyEnabled);
                if (removed != null) {
                    removed.apply();
                }
            }
        }
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyVersion);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyActive);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyTracking);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyCount);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyTimestamp);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyTags);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyOptOut);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyLimit);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyRetries);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyToken);
                if (removed != null) {
                    removed.apply();
                }
            }
        }

        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                SharedPreferences.Editor removed = e.remove(keyFlagged);
                if (removed != null) {
                    removed.apply();
                }
            }
        }
    }

    /**
     * Runs when loader reports a result. On CONNECTED with no client error it stores and reports
     * the config. With a client error it reports a fixed default map. For any other result it
     * returns without calling the callback and writes nothing.
     */
    private static void onFetched(PreferenceAttributeProvider provider,
                                  ShieldCallback callback,
                                  ConnectionHandler.ConnectionResult result) {
        // These checks sit outside the try, so a null provider or result throws to the caller and
        // no fallback map is sent.
        Intrinsics.checkNotNull(provider, decode(""));
        Intrinsics.checkNotNull(result, decode(""));
        ErrorLogger.getInstance().log(decode(""), new Object[0]);
        try {
            // proceed only if connected
            if ((result) == ConnectionHandler.ConnectionResult.CONNECTED) {
                ErrorLogger.getInstance().log(decode(""), new Object[0]);
                // A non-null error takes priority over the config: the callback gets defaults
                // built from decoded constants, with keyTags set to the text of an empty list. The
                // error is logged only after the callback returns.
                if (provider.client.getError() != null) {
                    HashMap<String, String> parameters = new HashMap<>();
                    parameters.put(decode(""), decode(""));
                    parameters.put(decode(""), decode(""));
                    parameters.put(decode(""), decode(""));
                    parameters.put(provider.keyTracking, decode(""));
                    parameters.put(provider.keyCount, decode(""));
                    parameters.put(provider.keyTimestamp, decode(""));
                    parameters.put(provider.keyTags, CollectionsKt.emptyList().toString());
                    parameters.put(provider.keyOptOut, decode(""));
                    parameters.put(provider.keyLimit, decode(""));
                    parameters.put(provider.keyRetries, decode(""));
                    parameters.put(provider.keyToken, decode(""));
                    parameters.put(provider.keyFlagged, decode(""));
                    if (callback != null) {
                        callback.onSuccess(parameters);
                    }
                    ErrorLogger.getInstance().log(provider.client.getError());
                    return;
                }
                // If getConfig returns null, the first dereference of config throws and the catch
                // block reports the fallback map. With null prefs the writes are skipped, so that
                // first dereference happens while building the map.
                SessionConfig config = provider.client.getConfig();
                // Each field gets its own editor and apply(), so a throw from a later config
                // getter leaves the earlier keys already written and the rest unchanged.
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putBoolean(provider.keyEnabled, config.isTestMode());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putInt(provider.keyVersion, config.getVersion());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putBoolean(provider.keyActive, config.isSecure());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putBoolean(provider.keyTracking, config.isLogEnabled());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putLong(provider.keyTimestamp, config.getTimestamp());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putInt(provider.keyCount, config.getRetryCount());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        // Hosts are stored as a set, so duplicates collapse: hosts [a, a, b] are
                        // stored as {a, b}, while the map below reports the list text [a, a, b].
                        SharedPreferences.Editor updated = e.putStringSet(provider.keyTags, CollectionsKt.toSet(config.getHosts()));
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putBoolean(provider.keyOptOut, config.isCacheEnabled());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putInt(provider.keyLimit, config.getPort());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putInt(provider.keyRetries, config.getTimeout());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        // Android documents putString with a null value as removing the key, so a
                        // null endpoint clears keyToken instead of storing a value.
                        SharedPreferences.Editor updated = e.putString(provider.keyToken, config.getEndpoint());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }
                if (provider.prefs != null) {
                    SharedPreferences.Editor e = provider.prefs.edit();
                    if (e != null) {
                        SharedPreferences.Editor updated = e.putBoolean(provider.keyFlagged, config.isTrusted());
                        if (updated != null) {
                            updated.apply();
                        }
                    }
                }

                // The reported map carries the same values as text through String.valueOf: version
                // 3 becomes the string 3, and a false flag becomes false. The first three entries
                // use separately decoded key names rather than keyActive, keyEnabled and
                // keyVersion.
                HashMap<String, String> fetched = new HashMap<>();
                fetched.put(decode(""), String.valueOf(config.isSecure()));
                fetched.put(decode(""), String.valueOf(config.isTestMode()));
                fetched.put(decode(""), String.valueOf(config.getVersion()));
                fetched.put(provider.keyTracking, String.valueOf(config.isLogEnabled()));
                fetched.put(provider.keyCount, String.valueOf(config.getRetryCount()));
                fetched.put(provider.keyTimestamp, String.valueOf(config.getTimestamp()));
                fetched.put(provider.keyTags, config.getHosts().toString());
                fetched.put(provider.keyOptOut, String.valueOf(config.isCacheEnabled()));
                fetched.put(provider.keyLimit, String.valueOf(config.getPort()));
                fetched.put(provider.keyRetries, String.valueOf(config.getTimeout()));
                // The endpoint is put without conversion, so a null endpoint appears as a null
                // value in the map.
                fetched.put(provider.keyToken, config.getEndpoint());
                fetched.put(provider.keyFlagged, String.valueOf(config.isTrusted()));
                if (callback != null) {
                    callback.onSuccess(fetched);
                }
            }
        } catch (Throwable t) {
            // Any Throwable inside the try lands here, including one thrown by callback.onSuccess
            // itself. In that case the callback is called a second time, now with this fallback
            // map.
            ErrorLogger.getInstance().log(t);
            // The fallback holds the same decoded constants as the client-error branch, with the
            // empty-list text for keyTags, so callers get the same default shape whether the
            // client reported an error or processing threw.
            HashMap<String, String> fallback = new HashMap<>();
            fallback.put(decode(""), decode(""));
            fallback.put(decode(""), decode(""));
            fallback.put(decode(""), decode(""));
            fallback.put(provider.keyTracking, decode(""));
            fallback.put(provider.keyCount, decode(""));
            fallback.put(provider.keyTimestamp, decode(""));
            fallback.put(provider.keyOptOut, decode(""));
            fallback.put(provider.keyTags, CollectionsKt.emptyList().toString());
            fallback.put(provider.keyLimit, decode(""));
            fallback.put(provider.keyRetries, decode(""));
            fallback.put(provider.keyToken, decode(""));
            fallback.put(provider.keyFlagged, decode(""));
            if (callback != null) {
                callback.onSuccess(fallback);
            }
        }
    }
}
