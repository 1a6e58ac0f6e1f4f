/*
 * Three bridge methods each fetch one Android system service from the stored React context, read
 * one background-related status from it and resolve the JavaScript promise with that value. Any
 * Exception raised along the way rejects the promise instead of escaping the bridge call. The
 * module keeps no state besides the context set in the constructor.
 */
package com.telrarix.deliveryapp.RNAppOpsManager;

import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNAppOpsManagerModule extends ReactContextBaseJavaModule  {
    /**
     * Set once in the constructor so each bridge method can look up system services from it.
     */
    private final ReactApplicationContext reactContext;

    public RNAppOpsManagerModule(final ReactApplicationContext reactContext) {

        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void getAppStandbyBucket(Promise promise) {
        try {
            // If getSystemService returns null, the following call throws a NullPointerException,
            // which the catch turns into a rejection.
            UsageStatsManager usageStatsManager = (UsageStatsManager) reactContext.getSystemService(Context.USAGE_STATS_SERVICE);
            // Resolves with the integer standby bucket code that UsageStatsManager reports for
            // this app.
            promise.resolve(usageStatsManager.getAppStandbyBucket());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getIsBackgroundRestricted(Promise promise) {
        try {
            ActivityManager activityManager = (ActivityManager) reactContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Resolves with a boolean.
            promise.resolve(activityManager.isBackgroundRestricted());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void getRestrictBackgroundStatus(Promise promise) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Resolves with ConnectivityManager's integer restrict-background status constant.
            promise.resolve(connectivityManager.getRestrictBackgroundStatus());
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under exactly this string.
        return "RNAppOpsManager";
    }
}
