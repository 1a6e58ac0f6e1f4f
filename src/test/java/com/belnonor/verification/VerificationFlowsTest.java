package com.belnonor.verification;

import static com.belnonor.verification.VerificationTestSupport.ACCOUNT;
import static com.belnonor.verification.VerificationTestSupport.PHONE;
import static com.belnonor.verification.VerificationTestSupport.SECRET;
import static com.belnonor.verification.VerificationTestSupport.await;
import static com.belnonor.verification.VerificationTestSupport.listening;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.belnonor.verification.constant.Constants;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.verification_apps.NotpVerificationApp;
import com.belnonor.verification.verification_apps.OrchestrationVerificationApp;
import com.belnonor.verification.verification_apps.SmsOtpVerificationApp;
import com.belnonor.verification.verification_apps.VerificationApp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import verifybackend.VerificationBackend;

/** The SDK's builder and its SMS OTP and orchestration flows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VerificationFlowsTest {

  private VerificationBackend backend;
  private final List<VerificationDetail> details = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    backend = VerificationTestSupport.backend();
    VerificationTestSupport.grantPhonePermissions();
  }

  @After
  public void tearDown() {
    backend.close();
    Constants.baseUrl = null;
  }

  private ExoverifyApp.BuildVerificationApp builder(VerificationType type) {
    return new ExoverifyApp.BuildVerificationApp()
        .setVerificationType(type)
        .setId("rider-app")
        .setCredentials(Credentials.appCredential(ACCOUNT, SECRET))
        .setAppSettings(DefaultAppSettings.create())
        .setContext(RuntimeEnvironment.getApplication());
  }

  private void verify(VerificationType type) throws Exception {
    VerificationListener listener = new VerificationListener() {
      @Override public void onVerificationStarted(VerificationDetail detail) { details.add(detail); }
      @Override public void onVerificationFailed(VerificationDetail detail) { details.add(detail); }
      @Override public void onVerificationSuccess(VerificationDetail detail) { details.add(detail); }
    };
    builder(type).build().verify(PHONE,
        new VerificationParams.Builder().setVerificationListener(listener).setTimeout(15).build());
  }

  private String events() {
    StringBuilder events = new StringBuilder();
    for (VerificationDetail detail : details) {
      events.append(detail.getVerificationType()).append(' ').append(detail.getVerificationStatus())
          .append(detail.isLastMechanism() ? " last" : "").append(';');
    }
    return events.toString();
  }

  @Test
  public void builderMakesTheAppOfItsTypeAndNeedsSettingsBeyondNotp() {
    assertTrue(builder(VerificationType.NOTP).setAppSettings(null).build() instanceof NotpVerificationApp);
    assertTrue(builder(VerificationType.SMSOTP).build() instanceof SmsOtpVerificationApp);
    assertTrue(builder(VerificationType.ORCHESTRATION).build() instanceof OrchestrationVerificationApp);
    NullPointerException missing = assertThrows(NullPointerException.class,
        () -> builder(VerificationType.SMSOTP).setAppSettings(null).build());
    assertEquals("null parameter found", missing.getMessage());
  }

  @Test
  public void smsOtpFlowConfirmsTheOtpFromTheIncomingSms() throws Exception {
    verify(VerificationType.SMSOTP);
    await(() -> listening(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

    VerificationTestSupport.sms("+919000000001", backend.smsTo(PHONE));
    await(() -> details.size() == 2);

    assertEquals("SMSOTP STARTED last;SMSOTP SUCCESS last;", events());
    assertEquals(backend.verificationIdFor(PHONE, "smsotp"), details.get(1).getVerificationId());
    assertFalse(listening(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
  }

  @Test
  public void smsOtpFlowFailsWhenMoreOtpsArriveThanTheServerAllows() throws Exception {
    verify(VerificationType.SMSOTP);
    await(() -> listening(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));

    for (int i = 0; i < 4; i++) {
      VerificationTestSupport.sms("+919000000001", "Your verification code is 0000000");
    }

    assertEquals("SMSOTP STARTED last;SMSOTP FAILED last;", events());
    assertEquals(815, details.get(1).getVerificationError().getErrorCode());
  }

  @Test
  public void orchestrationTriesTheMechanismsByPriority() throws Exception {
    backend.mechanism("smsotp", 2).mechanism("notp", 1);
    verify(VerificationType.ORCHESTRATION);
    await(() -> listening(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    assertTrue(listening(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    VerificationTestSupport.sms("+919000000001", backend.smsTo(PHONE));
    await(() -> details.size() == 4);

    assertEquals("NOTP STARTED;NOTP FAILED;SMSOTP STARTED last;SMSOTP SUCCESS last;", events());
  }

  @Test
  public void smsOtpConfirmIsRetriedAfterANetworkError() throws Exception {
    verify(VerificationType.SMSOTP);
    await(() -> listening(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    String backendUrl = Constants.baseUrl;
    try (ServerSocket down = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // the first confirm finds the connection closed; the backend is back for the retry
      new Thread(() -> {
        try (Socket first = down.accept()) {
          Constants.baseUrl = backendUrl;
        } catch (IOException closed) {
        }
      }).start();
      Constants.baseUrl = "http://127.0.0.1:" + down.getLocalPort();
      VerificationTestSupport.sms("+919000000001", backend.smsTo(PHONE));
      for (int i = 0; i < 200 && details.size() < 2; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Thread.sleep(10);
      }
    }

    assertEquals("SMSOTP STARTED last;SMSOTP SUCCESS last;", events());
  }
}
