package com.telrarix.deliveryapp.RiderVerificationModule;

import static com.belnonor.verification.VerificationTestSupport.ACCOUNT;
import static com.belnonor.verification.VerificationTestSupport.PHONE;
import static com.belnonor.verification.VerificationTestSupport.SECRET;
import static com.belnonor.verification.VerificationTestSupport.await;
import static com.belnonor.verification.VerificationTestSupport.listening;
import static com.belnonor.verification.VerificationTestSupport.ring;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.belnonor.verification.VerificationTestSupport;
import com.belnonor.verification.VerificationTestSupport.RecordingPromise;
import com.belnonor.verification.constant.Constants;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import verifybackend.VerificationBackend;

/** The RiderVerification module's jobs as the JS app calls them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RiderVerificationModuleTest {

  private VerificationBackend backend;
  private ReactApplicationContext reactContext;
  private RiderVerificationModule module;

  @Before
  public void setUp() throws Exception {
    backend = VerificationTestSupport.backend();
    reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    module = new RiderVerificationModule(reactContext);
  }

  @After
  public void tearDown() {
    backend.close();
    Constants.baseUrl = null;
  }

  private RecordingPromise initialize(String accountSid, String appId, String secret) {
    JavaOnlyMap params = new JavaOnlyMap();
    params.putString("accountSid", accountSid);
    params.putString("masterToken", "token");
    params.putString("masterKey", "key");
    params.putString("appId", appId);
    params.putString("appSecret", secret);
    RecordingPromise promise = new RecordingPromise();
    module.initialize(params, promise);
    return promise;
  }

  private RecordingPromise verify(String phone) throws InterruptedException {
    VerificationTestSupport.grantPhonePermissions();
    assertEquals(true, initialize(ACCOUNT, "rider-app", SECRET).value);
    RecordingPromise promise = new RecordingPromise();
    module.verifyPhoneNumberViaCall(phone, promise);
    return promise;
  }

  @Test
  public void getSimCardNumbersListsActiveSims() {
    VerificationTestSupport.grantPhonePermissions();
    SubscriptionManager subscriptions = (SubscriptionManager)
        reactContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    shadowOf(subscriptions).setActiveSubscriptionInfos(
        SubscriptionInfoBuilder.newBuilder().setId(1).setNumber("+919876543210").setCarrierName("Jio").buildSubscriptionInfo(),
        SubscriptionInfoBuilder.newBuilder().setId(2).setNumber("+918765432109").setCarrierName("Airtel").buildSubscriptionInfo());

    RecordingPromise promise = new RecordingPromise();
    module.getSimCardNumbers(promise);

    ReadableArray sims = (ReadableArray) promise.value;
    assertEquals(2, sims.size());
    ReadableMap second = sims.getMap(1);
    assertEquals("+918765432109", second.getString("number"));
    assertEquals("Airtel", second.getString("carrierName"));
  }

  @Test
  public void getSimCardNumbersWithoutPermissionAsksAndRejects() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    reactContext.onHostResume(activity);

    RecordingPromise promise = new RecordingPromise();
    module.getSimCardNumbers(promise);

    assertEquals("Permissions Error", promise.message);
    assertEquals(Manifest.permission.READ_CALL_LOG,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void initializeBuildsTheAppOrRejectsMissingCredentials() {
    assertEquals(true, initialize(ACCOUNT, "rider-app", SECRET).value);
    assertEquals("Credentials Error", initialize(null, "rider-app", SECRET).code);
    assertEquals("Initialization Error", initialize(ACCOUNT, null, SECRET).code);
  }

  @Test
  public void verifyPhoneNumberViaCallMatchesTheFlashCall() throws Exception {
    RecordingPromise promise = verify(PHONE);
    await(() -> listening(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    ring(backend.callerFor(PHONE));
    await(() -> promise.settled);

    ReadableMap result = (ReadableMap) promise.value;
    assertEquals("NOTP", result.getString("verificationType"));
    assertEquals("SUCCESS", result.getString("status"));
    assertEquals(backend.verificationIdFor(PHONE, "notp"), result.getString("verificationId"));
  }

  @Test
  public void verifyPhoneNumberViaCallTimesOutWithoutTheCall() throws Exception {
    RecordingPromise promise = verify(PHONE);
    await(() -> listening(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    ring("+911140009999");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
    assertFalse(promise.settled);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals("802", promise.code);
  }

  @Test
  public void verifyPhoneNumberViaCallFailsAfterTooManyCallsInTheWindow() throws Exception {
    RecordingPromise promise = verify(PHONE);
    await(() -> listening(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    for (int i = 0; i < 5; i++) ring("+91114000999" + i);
    ring(backend.callerFor(PHONE));

    assertEquals("815", promise.code);
  }

  @Test
  public void verifyPhoneNumberViaCallMapsServerAndConnectionErrors() throws Exception {
    VerificationTestSupport.grantPhonePermissions();
    initialize(ACCOUNT, "rider-app", "wrong");
    RecordingPromise badSecret = new RecordingPromise();
    module.verifyPhoneNumberViaCall(PHONE, badSecret);
    await(() -> badSecret.settled);
    assertEquals("805", badSecret.code);
    assertEquals("Authentication failed", badSecret.message);

    try (ServerSocket closed = new ServerSocket(0)) {
      Constants.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
    }
    RecordingPromise noServer = verify(PHONE);
    await(() -> noServer.settled);
    assertEquals("804", noServer.code);

    RecordingPromise notE164 = verify("9876543210");
    assertEquals("Verification Error", notE164.code);
    assertEquals("Invalid Phone number", notE164.message);
  }
}
