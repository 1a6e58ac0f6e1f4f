/*
 * Registers and unregisters a broadcast receiver for incoming SMS and for the app's own OTP
 * action. An enabled flag ensures disable only unregisters what enable registered.
 */
package com.belnonor.verification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

class SmsReceiverController implements ReceiverController {
    private boolean enabled;

    public SmsReceiverController() {
        this.enabled = false;
    }

    @Override
    public void enable(Context context, BroadcastReceiver receiver) {
        Log.d("nOTP/1.7.0", "enableReceiver: SMS: Enabling receiver");
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Adds a second action, so one receiver handles both the system SMS broadcast and this
        // custom one.
        intentFilter.addAction("EXOVERIFY_OTP_RECEIVED");
        intentFilter.setPriority(999);
        // From Android 14 a receiver for an action that is not the system's must say whether other apps may
        // send to it; the OTP action is the app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void disable(Context context, BroadcastReceiver receiver) {
        // The flag is checked first because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (this.isEnabled()) {
            Log.d("nOTP/1.7.0", "disableReceiver: SMS: Disabling receiver");
            context.unregisterReceiver(receiver);
            this.enabled = false;
        } else {
            Log.d("nOTP/1.7.0", "disableReceiver: SMS: Receiver already disabled!");
        }
    }
}
