/*
 * A React Native bridge module that gives JavaScript three promise-based calls: listing the
 * device's active SIM numbers, setting up a call-based phone verification client from credentials
 * passed in, and verifying a phone number by call. The setup call stores the credentials in static
 * fields and builds the client into verificationApp, which the verify call then uses, so setup has
 * to resolve before any verification is started. Both phone-related calls first check the shared
 * PERMISSIONS list. If any permission is missing, they ask for it and reject at once, so
 * JavaScript has to call again once the user has granted it.
 */
package com.telrarix.deliveryapp.RiderVerificationModule;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belnonor.verification.ExoverifyApp;
import com.belnonor.verification.VerificationDetail;
import com.belnonor.verification.VerificationListener;
import com.belnonor.verification.VerificationParams;
import com.belnonor.verification.VerificationType;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.exposed_interfaces.TimerListener;
import com.belnonor.verification.verification_apps.VerificationApp;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.List;

/**
 * Registers itself for activity events in the constructor, but both callbacks below do nothing.
 */
public class RiderVerificationModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    private final String LOGGING_TAG = "RiderVerificationModule";

    /**
     * Stays null until initialize succeeds. Calling verifyPhoneNumberViaCall before that makes
     * verify throw on null, which the catch there turns into a "Verification Error" rejection.
     */
    private VerificationApp verificationApp = null;

    /**
     * These are static, so they are shared by every instance, and each successful initialize call
     * overwrites them.
     */
    private static String ACCOUNT_SID = "YOUR_ACCOUNT_SID";
    private static String MASTER_TOKEN = "YOUR_MASTER_TOKEN";
    private static String MASTER_KEY = "YOUR_MASTER_KEY";
    private static String APP_ID = "YOUR_APP_ID";
    private static String APP_SECRET = "YOUR_APP_SECRET";
    private static ReactApplicationContext reactContext;
    /**
     * Request code passed to requestPermissions in both gated methods.
     */
    int PERMISSION_ALL = 1;
    /**
     * ANSWER_PHONE_CALLS was added in API 26 (O), so it is only requested from that level upward.
     */
    String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new String[] {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ANSWER_PHONE_CALLS,
    } : new String[] {
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
    };

    public RiderVerificationModule(ReactApplicationContext context){
        super(context);
        context.addActivityEventListener(this);
        this.reactContext = context;
    }

    /**
     * Returns false at the first permission that is not granted. A null context, a null array or
     * an empty array all fall through to true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @ReactMethod
    public void getSimCardNumbers(final Promise promise){
        try{
            Activity currentActivity = getCurrentActivity();
            WritableArray array = Arguments.createArray();
            // The request is shown without waiting for the user's answer, and the promise is
            // rejected right away. A later call succeeds only after the user has granted every
            // permission.
            if (!hasPermissions(reactContext, PERMISSIONS)) {
                ActivityCompat.requestPermissions(currentActivity, PERMISSIONS, PERMISSION_ALL);
                promise.reject("Error", "Permissions Error");
                return;
            }

            TelephonyManager manager = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);

            // SubscriptionManager exists from API 22. On older devices this block is skipped and
            // the promise resolves with an empty array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                SubscriptionManager subscriptionManager = (SubscriptionManager)
                        reactContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // Can be null when there is no active subscription, which also gives an empty
                // array. With two active SIMs, the result holds two maps, each with number and
                // carrierName.
                List<SubscriptionInfo> subList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subList != null)
                for (SubscriptionInfo subscriptionInfo : subList) {
                    WritableNativeMap map = new WritableNativeMap();
                    map.putString("number", subscriptionInfo.getNumber());
                    map.putString("carrierName", subscriptionInfo.getCarrierName().toString());
                    array.pushMap(map);
                }
            }
            promise.resolve(array);
        }catch (Exception e){
            promise.reject("ERROR", e.getMessage());
        }
    }

    /**
     * Only accountSid is checked for presence. The other keys are read without a check, and a
     * failing read goes to the catch below. The credentials object is built from the account SID
     * and app secret, and the app ID is set separately on the builder.
     */
    @ReactMethod
    public void initialize(ReadableMap params, final Promise promise){
        try {
            if(params!=null && !params.isNull("accountSid")){
                ACCOUNT_SID = params.getString("accountSid");
                MASTER_TOKEN = params.getString("masterToken");
                MASTER_KEY = params.getString("masterKey");
                APP_ID = params.getString("appId");
                APP_SECRET = params.getString("appSecret");

                Credentials credentials = Credentials.appCredential(ACCOUNT_SID,APP_SECRET);

                // Builds a client of type NOTP bound to the application context. It replaces any
                // client from an earlier initialize call.
                verificationApp = new ExoverifyApp.BuildVerificationApp()
                        .setVerificationType(VerificationType.NOTP)
                        .setId(APP_ID)
                        .setCredentials(credentials)
                        .setContext(reactContext)
                        .build();
                promise.resolve(true);
            }else{
                // Reached when params is null or accountSid is missing or null. The stored
                // credentials and client are left unchanged.
                promise.reject("Credentials Error", "Not given");
            }
        }catch (Exception e){
            promise.reject("Initialization Error", e);
        }
    }

    @ReactMethod
    public void verifyPhoneNumberViaCall(String phoneNumber, final Promise promise) {
        try {

            Activity currentActivity = getCurrentActivity();
            if (!hasPermissions(reactContext, PERMISSIONS)) {
                ActivityCompat.requestPermissions(currentActivity, PERMISSIONS, PERMISSION_ALL);
                promise.reject("Error", "Permissions Error");
                return;
            }

            // The listener settles this call's promise. onVerificationStarted does nothing, so the
            // promise stays pending until the success or failure callback fires. The builder is
            // given a timeout value of 15.
            VerificationParams verificationParams = new VerificationParams.Builder()
                    .setVerificationListener(new VerificationListener() {
                        @Override
                        public void onVerificationStarted(VerificationDetail verificationDetail) {
                        }

                        @Override
                        public void onVerificationFailed(VerificationDetail verificationDetail) {
                            // React Native reject codes are strings, so the numeric error code is
                            // converted with String.valueOf.
                            promise.reject(String.valueOf(verificationDetail.getVerificationError().getErrorCode()),
                                    verificationDetail.getVerificationError().getErrorMessage());
                        }

                        @Override
                        public void onVerificationSuccess(VerificationDetail verificationDetail) {
                            // The verification type and status are turned into strings through
                            // their String.valueOf form, because the map only holds
                            // bridge-compatible values.
                            WritableMap map = Arguments.createMap();
                            map.putString("verificationId", verificationDetail.getVerificationId());
                            map.putString("verificationType", String.valueOf(verificationDetail.getVerificationType()));
                            map.putString("status", String.valueOf(verificationDetail.getVerificationStatus()));
                            promise.resolve(map);
                        }

                    })
                    .setTimerListener(new TimeoutTimerListener())
                    .setTimeout(15)
                    .build();

            // The result arrives asynchronously through the listener above. This method returns
            // without settling the promise unless verify throws.
            verificationApp.verify(phoneNumber, verificationParams);
        } catch (Exception e) {
            promise.reject("Verification Error", e);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.RiderVerification.
        return "RiderVerification";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    // Timer ticks during verification are ignored.
    class TimeoutTimerListener implements TimerListener {
       @Override
        public void getTimerTick(long l) { } }
}
