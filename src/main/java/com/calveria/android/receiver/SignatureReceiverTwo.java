/*
 * Calls ReportListener.shouldSendSignature for broadcasts whose action equals a string from
 * decode, which XORs each character with a keyTable-derived key and with its index reduced by a
 * keyTable-derived modulus.
 */
package com.calveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverTwo extends BroadcastReceiver {
    private final ReportListener listener;

    public SignatureReceiverTwo(ReportListener listener) {
        this.listener = listener;
    }

    @Override final public void onReceive(Context context, Intent intent) {
        if ((decode("")).equals(intent.getAction())) {
            listener.shouldSendSignature();
        }
    }

    // XORs every character of an obfuscated constant with a fixed key and with its position.
    public static String decode(String reports) {
        StringBuilder r = new StringBuilder();
        int key = (int) keyTable[1] ^ 0x11ea9eab;
        int modulus = 0x73bf1699 ^ (int) keyTable[3];
        // Both XORs undo themselves, so running the same loop over an output with the same key and
        // modulus gives back the input.
        for (int i = (int) keyTable[0] ^ 0x20df7d21; i < reports.length(); i += (int) keyTable[2] ^ 0x55377198) { r.append((char) (i % modulus ^ (reports.charAt(i) ^ key))); }
        return r.toString();
    }

    private static long keyTable[] = new long[4];
    static { keyTable[0] = 551517473l; keyTable[1] = 300612694l;  keyTable[2] = 1429696921l;  keyTable[3] = 1941956966l; }
}
