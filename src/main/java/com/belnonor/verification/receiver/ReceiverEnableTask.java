package com.belnonor.verification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.belnonor.verification.FlowConfig;
import com.belnonor.verification.IncomingNumberValidator;
import com.belnonor.verification.ReceiverManager;

/**
 * The NOTP flow's phone-state receiver: counts the incoming calls while it is registered and
 * reports a caller that matches the expected hashes, with that count, to the flow.
 */
public class ReceiverEnableTask extends BroadcastReceiver {

  private final IncomingNumberValidator validator;
  private final ReceiverManager receiverManager;
  private int callsInWindow;

  public ReceiverEnableTask(FlowConfig config, ReceiverManager receiverManager) {
    this.validator = new IncomingNumberValidator(config);
    this.receiverManager = receiverManager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
    // A ringing call is broadcast once without the number as well; that one is not counted.
    if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
      || number == null) {
      return;
    }
    callsInWindow++;
    if (validator.isIncomingNumberValid(number)) {
      receiverManager.forwardCallWindowChecked(number, callsInWindow);
    }
  }
}
