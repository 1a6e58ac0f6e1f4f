/*
 * Registers and unregisters a broadcast receiver for phone-state changes. It keeps a flag so
 * disable only unregisters after enable has run.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

class PhoneStateReceiverController implements ReceiverController {
    private boolean enabled;

    public PhoneStateReceiverController() {
        this.enabled = false;
    }

    @Override
    public void enable(Context context, BroadcastReceiver receiver) {
        Log.d("nOTP/1.7.0", "enableReceiver: Enabling receiver");
        IntentFilter intentFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        // 999 sits just under the system-reserved 1000, which puts this receiver ahead of
        // lower-priority ones when delivery is ordered.
        intentFilter.setPriority(999);
        context.registerReceiver(receiver, intentFilter);
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void disable(Context context, BroadcastReceiver receiver) {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag covers a repeated disable or a disable before enable.
        if (isEnabled()) {
            Log.d("nOTP/1.7.0", "disableReceiver: Disabling receiver");
            context.unregisterReceiver(receiver);
            this.enabled = false;
        } else {
            Log.d("nOTP/1.7.0", "disableReceiver: Receiver already disabled!");
        }
    }
}
