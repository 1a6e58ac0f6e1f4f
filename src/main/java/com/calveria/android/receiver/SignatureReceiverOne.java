/*
 * Listens for broadcasts and, when an intent's action equals the string produced by decode, tells
 * the supplied ReportListener that a signature should be sent; decode derives its key, start index
 * and step from keyTable.
 */
package com.calveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverOne extends BroadcastReceiver {
    private final ReportListener listener;

    public SignatureReceiverOne(ReportListener listener) {
        this.listener = listener;
    }

    @Override final public void onReceive(Context context, Intent intent) {
        // equals is called on the decoded string, so an intent with a null action simply fails the
        // match.
        if ((decode("")).equals(intent.getAction())) {
            listener.shouldSendSignature();
        }
    }

    // XORs every character of an obfuscated constant with a key taken from keyTable.
    public static String decode(String reports) {
        StringBuilder r = new StringBuilder();
        int key = (int) keyTable[1] ^ 0x326b6aa7;
        for (int i = (int) keyTable[0] ^ 0x4acc0ece; i < reports.length(); i += (int) keyTable[2] ^ 0x73bc8ca5) { r.append((char) (reports.charAt(i) ^ key)); }
        return r.toString();
    }

    private static long keyTable[] = new long[3];
    static { keyTable[0] = 1254887118l; keyTable[1] = 845875105l;  keyTable[2] = 1941736612l; }
}
