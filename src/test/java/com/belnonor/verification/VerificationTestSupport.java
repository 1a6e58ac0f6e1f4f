package com.belnonor.verification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.GsmAlphabet;
import com.belnonor.verification.constant.Constants;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import verifybackend.VerificationBackend;

/** The phone network, the backend and the JS caller, as the verification tests play them. */
public class VerificationTestSupport {

  public static final String ACCOUNT = "AC42";
  public static final String SECRET = "s3cret";
  public static final String PHONE = "+919876543210";
  public static final String CALLER = "+911140001234";

  /** A backend on 127.0.0.1 that the SDK's URLs and DNS servers point at. */
  public static VerificationBackend backend() throws Exception {
    VerificationBackend backend = new VerificationBackend(CALLER).account(ACCOUNT, SECRET);
    Constants.baseUrl = backend.baseUrl();
    Constants.dnsServers = new String[] {"127.0.0.1", "127.0.0.1", "127.0.0.1"};
    return backend;
  }

  public static void grantPhonePermissions() {
    shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
        Manifest.permission.RECEIVE_SMS);
  }

  /** Runs the main looper until the condition holds; replies arrive from OkHttp's threads. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Whether a flow listens for the broadcast: it does once its start was answered. */
  public static boolean listening(String action) {
    return shadowOf((Application) RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(action));
  }

  public static void ring(String from) {
    Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, from);
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** An SMS-DELIVER PDU (GSM 7-bit) from a sender, broadcast as the radio does. */
  public static void sms(String from, String text) throws Exception {
    ByteArrayOutputStream pdu = new ByteArrayOutputStream();
    pdu.write(0);
    pdu.write(4);
    pdu.write(from.length() - 1);
    pdu.writeBytes(PhoneNumberUtils.numberToCalledPartyBCD(from, PhoneNumberUtils.BCD_EXTENDED_TYPE_EF_ADN));
    pdu.writeBytes(new byte[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0});
    pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
    Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
        .putExtra("pdus", new Object[] {pdu.toByteArray()})
        .putExtra("format", "3gpp");
    RuntimeEnvironment.getApplication().sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A Promise as the JS side holds it: the value, or the code and message it was rejected with. */
  public static class RecordingPromise implements Promise {
    public Object value;
    public String code;
    public String message;
    public boolean settled;

    @Override public void resolve(Object value) { this.value = value; settled = true; }
    @Override public void reject(String code, String message) { record(code, message); }
    @Override public void reject(String code, Throwable e) { record(code, e.getMessage()); }
    @Override public void reject(String code, String message, Throwable e) { record(code, message); }
    @Override public void reject(Throwable e) { record(null, e.getMessage()); }
    @Override public void reject(Throwable e, WritableMap userInfo) { record(null, e.getMessage()); }
    @Override public void reject(String code, WritableMap userInfo) { record(code, null); }
    @Override public void reject(String code, Throwable e, WritableMap userInfo) { record(code, e.getMessage()); }
    @Override public void reject(String code, String message, WritableMap userInfo) { record(code, message); }
    @Override public void reject(String code, String message, Throwable e, WritableMap userInfo) { record(code, message); }
    @Override public void reject(String message) { record(null, message); }

    private void record(String code, String message) {
      this.code = code;
      this.message = message;
      settled = true;
    }
  }
}
