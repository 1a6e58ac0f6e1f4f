/*
 * Asks Google Play services whether the device's location settings satisfy a default location
 * request, and if they can be fixed, shows the system dialog to change them, settling a JavaScript
 * promise with true or false. promptForEnableLocation checks for an activity and starts an
 * asynchronous settings check. Its completion listener then resolves at once, rejects, or starts
 * the resolution and registers a one-shot activity-result listener. That listener resolves from
 * the dialog's result code. The request code given to startResolutionForResult and the one the
 * listener compares against both come from the same status code, so the two must stay in step.
 */
package com.telrarix.deliveryapp.RNLocationEnabler;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class LocationEnablerModule extends ReactContextBaseJavaModule {

    /**
     * Used both to build the settings client and to add and remove the activity-result listener.
     */
    private final ReactApplicationContext reactContext;

    public LocationEnablerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void promptForEnableLocation(Promise promise) {
        // The resolution dialog needs a foreground activity, so without one nothing is checked and
        // the promise is rejected.
        if(getCurrentActivity() == null || promise == null){
            if (promise != null) {
                promise.reject("E_NO_ACTIVITY", "No foreground activity");
            }
            return;
        }
            LocationRequest mLocationRequest;
            // A default-constructed request, so the settings check is measured against the
            // request's default parameters.
            mLocationRequest = new LocationRequest();

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);


            SettingsClient client = LocationServices.getSettingsClient(reactContext);
            // The check is asynchronous, so promptForEnableLocation returns before the promise
            // settles.
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            // Runs when the settings check finishes. If getResult does not throw, the settings
            // already satisfy the request and the promise resolves true.
            task.addOnCompleteListener(completed -> {
                try {
                    completed.getResult(ApiException.class);
                    promise.resolve(true);
                } catch (ApiException exception) {
                    // Only settings that can be fixed through a dialog are resolved.
                    if (exception instanceof ResolvableApiException) {
                        try {
                            // Cast to a resolvable exception.
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // Show the dialog by calling startResolutionForResult().
                            resolvable.startResolutionForResult(
                                    getCurrentActivity(),
                                    resolvable.getStatusCode());
                            // This is the same value passed as the request code to
                            // startResolutionForResult, which lets onActivityResult pick this
                            // dialog's result out of every result delivered to the context.
                            final int requestCode = resolvable.getStatusCode();
                            reactContext.addActivityEventListener(new BaseActivityEventListener() {
                                @Override
                                public void onActivityResult(Activity activity, int reqCode, int resultCode, Intent data) {
                                    // Results for other request codes belong to other callers, and
                                    // this listener stays registered until its own code arrives.
                                    if (reqCode != requestCode) {
                                        return;
                                    }
                                    // Removing the listener before resolving makes it one-shot, so
                                    // a later result with the same code cannot reach this promise
                                    // again.
                                    reactContext.removeActivityEventListener(this);
                                    // If the user accepts the dialog, resultCode is RESULT_OK and
                                    // the promise resolves true. If the user dismisses it, the
                                    // result is RESULT_CANCELED and the promise resolves false.
                                    promise.resolve(resultCode == Activity.RESULT_OK);
                                }
                            });
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                            e.printStackTrace();
                        }
                    } else {
                        // Settings that no dialog can fix (e.g. Play services unavailable) reject.
                        promise.reject(exception);
                    }
                }
            });
    }

    @Override
    public String getName() {
        return "LocationEnablerModule";
    }
}
