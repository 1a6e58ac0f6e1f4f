/*
 * Switches a broadcast receiver on and off without the caller knowing which broadcasts it listens
 * to; both shown implementations track an enabled flag.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;

interface ReceiverController {
    public void enable(Context context, BroadcastReceiver receiver);
    public void disable(Context context, BroadcastReceiver receiver);
}
