/*
 * Forwards a matching broadcast to ReportListener.shouldSendSignature; decode produces the
 * expected action by stepping a 16-bit state register seeded from keyTable and XORing each
 * character with the state.
 */
package com.calveria.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class SignatureReceiverThree extends BroadcastReceiver {
    private final ReportListener listener;

    public SignatureReceiverThree(ReportListener listener) {
        this.listener = listener;
    }

    @Override final public void onReceive(Context context, Intent intent) {
        if ((decode("")).equals(intent.getAction())) {
            listener.shouldSendSignature();
        }
    }

    // XORs every character of an obfuscated constant with the next state of a 16-bit shift register.
    public static String decode(String reports) {
        int report_c_1 = (int) keyTable[0] ^ 0x74255c5d;
        StringBuilder r = new StringBuilder();
        for (int i = (int) keyTable[1] ^ 0x4d39b768; i < reports.length(); i += (int) keyTable[4] ^ 0x6defd27e) {
            // The feedback is the XOR of four right shifts of the state, masked by the same
            // derived value that serves as the loop step and as the right shift on the next line.
            int report_c_2 = (report_c_1 >> ((int) keyTable[1] ^ 0x4d39b768) ^ report_c_1 >> (0x4e11ea26 ^ (int) keyTable[2])
                    ^ report_c_1 >> (0x2c105ac3 ^ (int) keyTable[3]) ^ report_c_1 >> 5) & ((int) keyTable[4] ^ 0x6defd27e);
            // The char cast keeps the register to 16 bits, and because the state advances once per
            // character, each output character depends on every earlier position.
            report_c_1 = (char) (report_c_1 >> ((int) keyTable[4] ^ 0x6defd27e) | report_c_2 << ((int) keyTable[5] ^ 0x66b9f2e5));
            r.append((char) (reports.charAt(i) ^ report_c_1));
        }
        return r.toString();
    }

    private static long keyTable[] = new long[6];
    static { keyTable[0] = 1948608679l; keyTable[1] = 1295628136l;  keyTable[2] = 1309796900l;  keyTable[3] = 739269312l;  keyTable[4] = 1844433535l;  keyTable[5] = 1723462378l; }
}
