package com.calveria.android.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** The cross-platform layer that hosts the SDK (its own module name, address and screen context). */
public interface ShieldModule {
    String getUrl();

    String getModuleName();

    /** Hands the module's context values for the activity to the callback. */
    void getContext(WeakReference<Activity> activity, ContextCallback callback);

    interface ContextCallback {
        void onContext(HashMap<String, String> data);
    }
}
