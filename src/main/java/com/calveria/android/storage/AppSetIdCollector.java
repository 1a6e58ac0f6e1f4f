/*
 * Reads the App Set ID and its scope through Google Play services and returns them as a JSON
 * string. The constructor starts the asynchronous lookup once. collect attaches a listener to that
 * same task, then blocks for a bounded number of milliseconds on a latch that fillInfo counts
 * down. The JSON keys come from decodeString, which unmasks stored strings with a shift-register
 * key stream.
 */
package com.calveria.android.storage;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;
import com.calveria.android.Shield;
import com.calveria.android.internal.LogManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class AppSetIdCollector {

    private static long[] constants = new long[]{1960877601L, 1947299250L, 645288503L,
            486382719L, 2089644557L, 1790500003L, 1534994206L};

    private final String scopeKey = decodeString("");
    private final String idKey = decodeString("");

    private AppSetIdClient appSetClient;
    private Task<AppSetIdInfo> idInfoTask;

    public AppSetIdCollector(Context context) {
        Intrinsics.checkNotNull(context, decodeString(""));

        // The application context keeps the client from holding a short-lived Activity context.
        // The task is requested only here, so every later collect call reuses this one lookup.
        appSetClient = AppSet.getClient(context.getApplicationContext());
        idInfoTask = appSetClient.getAppSetIdInfo();
    }

    private static void fillInfo(final JSONObject json,
                                 AppSetIdCollector that,
                                 final CountDownLatch latch,
                                 Task<AppSetIdInfo> task) {
        Intrinsics.checkNotNull(json, decodeString(""));
        Intrinsics.checkNotNull(that, decodeString(""));
        Intrinsics.checkNotNull(latch, decodeString(""));
        Intrinsics.checkNotNull(task, decodeString(""));
        // getResult throws if the task failed or was cancelled; that exception is swallowed and
        // json is left without these keys. The finally still releases the latch, so collect does
        // not sit waiting until its timeout.
        try {
            final AppSetIdInfo id = task.getResult();
            int scope = id.getScope();
            String appSetId = id.getId();
            json.put
                    (that.scopeKey, scope);
            json.put
                    (that.idKey, appSetId);
        } catch (Exception ignore) {
        } finally {
            latch.countDown();
        }
    }

    /**
     * Returns a String despite the Object type. The listener writes into the same json that is
     * returned, so the string holds only what fillInfo put there before the wait ended. On a
     * timeout or an exception it is an empty object unless fillInfo has already run.
     */
    public final Object collect() {
        JSONObject json = new JSONObject();
        try {
            final CountDownLatch cdl = new CountDownLatch((int) constants[0] ^ 0x74e09e20);
            idInfoTask.addOnCompleteListener
                    (task -> {
                        fillInfo
                                (json, this, cdl, task);
                    });
            try {
                cdl.await(constants[1] ^ 0x74116c46L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                LogManager.forLevel(Shield.LOG_LEVEL)
                        .error(e, decodeString(""), new Object[(int) constants[2] ^ 0x26765237]);
            }
        } catch (Exception ignore) {
        }
        return json.toString();
    }

    /**
     * Each character is XORed with the next state of a 16-bit key register that always starts from
     * the same seed. The key stream therefore depends only on character position, so equal inputs
     * give equal outputs and applying the method to its own output returns the input.
     */
    public static String decodeString(String s) {
        int key = (int) constants[3] ^ 0x1cfd55bc;
        StringBuilder builder = new StringBuilder();
        for (int index = (int) constants[2] ^ 0x26765237; index < s.length(); index++) {
            // next key from a 16-bit linear feedback shift register
            char bit = (char) ((key >> ((int) constants[2] ^ 0x26765237) ^ key >> (0x7c8d720f ^ (int) constants[4])
                    ^ key >> (0x6ab8dca0 ^ (int) constants[5]) ^ key >> 5) & ((int) constants[0] ^ 0x74e09e20));
            key = (char) (key >> ((int) constants[0] ^ 0x74e09e20) | bit << ((int) constants[6] ^ 0x5b7e2711));
            builder.append((char) (s.charAt(index) ^ key));
        }
        return builder.toString();
    }

}
