/*
 * Reports to JavaScript, under the module name "DeveloperOptions", whether the device's global
 * developer settings flag is on, resolving a boolean through a Promise.
 */
package com.telrarix.deliveryapp.DeveloperOptionsModule;

import android.content.ContentResolver;
import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeveloperOptionsModule extends ReactContextBaseJavaModule {

    public DeveloperOptionsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @Override
    public String getName() {
        return "DeveloperOptions";
    }

    @ReactMethod
    public void isDeveloperOptionsEnabled(Promise promise) {
        try {
            ContentResolver parentResolver = this.getReactApplicationContext().getContentResolver();
            // The default of 0 makes an absent setting read as disabled, and any non-zero stored
            // value counts as enabled.
            boolean dev = Settings.Global.getInt(parentResolver,
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
            promise.resolve(dev);
        } catch (Exception e) {
            // Any exception, including a failed settings read, rejects with the fixed code
            // "Error".
            promise.reject("Error", e);
        }
    }
}
