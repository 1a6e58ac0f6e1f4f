/*
 * Declares the session component's contract: it is initialized with an Application and a
 * ShieldModule, started and stopped, told about attached activities, and answers requests for
 * details, state and attributes and for event tracking, delivering every result through a
 * ShieldCallback rather than a return value.
 */
package com.calveria.android.session;

import android.app.Activity;
import android.app.Application;
import android.util.Pair;

import com.calveria.android.ShieldCallback;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.receiver.ReportListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

public interface AttributeManager {

    void initialize(Application application, ShieldModule module);

    void start();
    void stop();
    void setDebug(boolean shieldState);
    void setLogging(boolean shieldDebug);

    void setSessionId(String sessionId);

    /**
     * The activity arrives through a WeakReference, so an implementation holding only this
     * reference does not keep the activity alive.
     */
    void onActivityAttached(WeakReference<Activity> weakActivity, ShieldModule module, String comment);

    /**
     * The result is a pair of a JsonFlattener and a JSONObject, delivered to the callback.
     */
    void requestDetails(String tag, HashMap<String, String> extData, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback);
    void requestState(boolean checkDnsLeak, ShieldCallback<Boolean> shieldCallback);
    void requestAttributes(String tag, HashMap<String, String> extData, ShieldCallback<Pair<JsonFlattener, JSONObject>> callback);
    void sendAttributes(String tag, HashMap<String, String> extData, ShieldCallback<Boolean> callback);

    void checkReady(ShieldCallback<Boolean> shieldCallback);
    void checkStatus(ShieldCallback<Boolean> shieldCallback, String comment);

    void trackEvent(String tag, HashMap<String, String> trustedEvent);
    void trackEventWithCallback(String tag, HashMap<String, String> trustedEvent,
                                       ShieldCallback<Boolean> shieldCallback);

    void reset();

    void setListener(ReportListener reportListener);
}
