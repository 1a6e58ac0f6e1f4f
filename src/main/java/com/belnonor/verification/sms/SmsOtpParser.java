package com.belnonor.verification.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.belnonor.verification.ReceiverManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SMS OTP flow's receiver: finds the OTP in an incoming SMS (or in the text of an
 * EXOVERIFY_OTP_RECEIVED broadcast) and hands it, with the number of OTPs read so far, to the flow.
 */
public class SmsOtpParser extends BroadcastReceiver {

  private static final Pattern DEFAULT_OTP = Pattern.compile("\\b\\d{4,8}\\b");

  private final ReceiverManager receiverManager;
  private final Pattern otpPattern;
  private int attempts;

  public SmsOtpParser(ReceiverManager receiverManager, Pattern otpParser) {
    this.receiverManager = receiverManager;
    this.otpPattern = otpParser != null ? otpParser : DEFAULT_OTP;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String text;
    if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
      StringBuilder body = new StringBuilder();
      for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
        body.append(message.getMessageBody());
      }
      text = body.toString();
    } else {
      text = intent.getStringExtra(Intent.EXTRA_TEXT);
    }
    Matcher matcher = otpPattern.matcher(text == null ? "" : text);
    if (matcher.find()) {
      attempts++;
      receiverManager.forwardOtpRequested(matcher.group(), attempts);
    }
  }
}
