package com.calveria.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.util.Pair;

import com.calveria.android.collect.LocationMonitor;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.internal.SessionConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import riskbackend.RiskBackend;

@RunWith(RobolectricTestRunner.class)
public class ShieldTest extends RiskTestBase {

    @Test
    public void initFetchesAndCachesTheConfigAndTheSessionSettings() throws Exception {
        Shield shield = startShield();

        List<RiskBackend.Received> got = backend.await(SITE, 2, 30_000);
        assertEquals("GET", got.get(0).method);
        assertTrue(got.get(0).path, got.get(0).path.matches("/\\d{13}"));
        assertEquals("GET", got.get(1).method);
        assertEquals("/", got.get(1).path);
        Result<Boolean> ready = new Result<>();
        for (int i = 0; i < 100 && !Boolean.TRUE.equals(ready.data); i++) {
            Thread.sleep(50);
            ready = new Result<>();
            shield.getSession().checkReady(ready);
        }
        assertEquals(Boolean.TRUE, ready.data);
        // every key of this copy is hidden (""), so the last setting written, the site's "trusted", stands
        assertEquals(true, app.getSharedPreferences("com.calveria.android.session", Context.MODE_PRIVATE).getAll().get(""));
    }

    @Test
    public void sendDeviceSignatureSendsTheSealedSignalsInAnExtendedReport() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);

        shield.sendDeviceSignature("checkout");

        RiskBackend.Received report = backend.await(SITE, 3, 30_000).get(2);
        assertEquals("POST", report.method);
        assertEquals("text/plain", report.contentType);
        assertFalse(report.body, report.body.contains("checkout"));
        JSONObject signals = new JSONObject(report.values.get(0));
        assertEquals("checkout", signals.getString("screen"));
        assertEquals(36, signals.getString("session").length());
        assertEquals("0.00", new JSONObject(signals.getString("storage")).getString("free"));
        assertEquals("{}", signals.getString("app_set_id"));
        assertTrue(signals.getString("virtual_app").startsWith("false,"));
        assertEquals(1, stun.answered());
    }

    @Test
    public void withoutTheNativeLibraryTheReportIsBasicAndCarriesOnlyTheScreen() throws Exception {
        NativeUtils.loaded = false;
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);

        shield.sendDeviceSignature("login");

        RiskBackend.Received report = backend.await(SITE, 3, 30_000).get(2);
        assertEquals("{\"screen\":\"login\"}", report.values.get(0));
        assertEquals(0, stun.answered());
    }

    @Test
    public void sendAttributesSendsTheSealedValuesAndPingsTheirDelivery() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        HashMap<String, String> values = new HashMap<>();
        values.put("rider", "42");

        Result<Boolean> sent = new Result<>();
        shield.getSession().sendAttributes("profile", values, sent);

        assertEquals(Boolean.TRUE, sent.await().data);
        List<RiskBackend.Received> got = backend.await(SITE, 5, 30_000);
        assertEquals("GET", got.get(2).method);
        RiskBackend.Received form = got.get(3);
        assertEquals("application/x-www-form-urlencoded", form.contentType);
        assertFalse(form.body.contains("rider"));
        JSONObject params = new JSONObject(form.values.get(0));
        assertEquals("42", params.getString("rider"));
        assertEquals("profile", params.getString("tag"));
        assertTrue(params.has("storage"));
        assertEquals("POST", got.get(4).method);
        assertTrue(got.get(4).values.isEmpty());
    }

    @Test
    public void aSiteTheBackendDoesNotKnowGetsTheHttpErrorInItsCallback() throws Exception {
        SessionConfig settings = new SessionConfig();
        settings.setEndpoint(backend.baseUrl());
        Shield shield = Shield.init(app, "site-2", SECRET, settings);

        Result<Boolean> sent = new Result<>();
        shield.getSession().trackEventWithCallback("login", new HashMap<>(), sent);

        assertNull(sent.await().data);
        assertTrue(sent.error.message, sent.error.message.contains("401"));
    }

    @Test
    public void requestAttributesSendsAnEventWhoseAnswerSetsTheSessionFlags() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        HashMap<String, String> values = new HashMap<>();
        values.put("order", "A-17");

        Result<Pair<JsonFlattener, JSONObject>> answer = new Result<>();
        shield.getSession().requestAttributes("pickup", values, answer);

        Pair<JsonFlattener, JSONObject> pair = answer.await().data;
        assertTrue(pair.first.trackingEnabled);
        assertTrue(pair.first.valid);
        assertEquals(1063100L, pair.first.lastSync);
        assertEquals("A-17", pair.second.getString("order"));
        JSONObject event = new JSONObject(backend.await(SITE, 3, 30_000).get(2).values.get(0));
        assertEquals("A-17", event.getString("order"));
        assertEquals(36, event.getString("session").length());
    }

    @Test
    public void onActivityAttachedSendsTheModuleContextAsJson() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ShieldModule module = new ShieldModule() {
            @Override
            public String getUrl() {
                return "rn://orders";
            }

            @Override
            public String getModuleName() {
                return "react-native";
            }

            @Override
            public void getContext(WeakReference<Activity> ref, ContextCallback callback) {
                HashMap<String, String> data = new HashMap<>();
                data.put("route", "Orders");
                callback.onContext(data);
            }
        };

        shield.getSession().onActivityAttached(new WeakReference<>(activity), module, "orders-screen");

        RiskBackend.Received sent = backend.await(SITE, 4, 30_000).get(3);
        assertEquals("application/json", sent.contentType);
        JSONObject payload = new JSONObject(sent.values.get(0));
        assertEquals("rn://orders", payload.getString("moduleUrl"));
        assertEquals("Orders", payload.getJSONObject("context").getString("route"));
        assertEquals("orders-screen", payload.getJSONObject("context").getString(""));
    }

    @Test
    public void checkStatusPingsTheBackendAndRequestStateProbesStun() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);

        Result<Boolean> status = new Result<>();
        shield.getSession().checkStatus(status, "warm-up");
        Result<Boolean> state = new Result<>();
        shield.getSession().requestState(true, state);

        assertEquals(Boolean.TRUE, status.await().data);
        assertEquals(Boolean.TRUE, state.await().data);
        RiskBackend.Received ping = backend.await(SITE, 3, 30_000).get(2);
        assertEquals("POST", ping.method);
        assertTrue(ping.values.isEmpty());
        assertEquals(1, stun.answered());
    }

    @Test
    public void theSignatureBroadcastsSendASignatureAndTellTheAppsListener() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        AtomicInteger told = new AtomicInteger();
        shield.getSession().setListener(told::incrementAndGet);

        app.sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, told.get());
        assertEquals(5, backend.await(SITE, 5, 30_000).size());
    }

    @Test
    public void aMockLocationFlipSendsASignature() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        LocationMonitor monitor = new LocationMonitor(app, true, new NativeUtils());
        Location real = new Location("gps");
        Location mocked = new Location("gps");
        mocked.setMock(true);

        monitor.getLocation(real);
        monitor.getLocation(real);
        Result<Boolean> ping = new Result<>();
        shield.getSession().checkStatus(ping, "after-real-locations");
        ping.await();
        monitor.getLocation(mocked);

        List<RiskBackend.Received> got = backend.await(SITE, 4, 30_000);
        assertTrue(got.get(2).values.isEmpty());
        assertEquals("", new JSONObject(got.get(3).values.get(0)).getString("screen"));
    }

    @Test
    public void fridaFoundByTheNativeWatchSendsASignature() throws Exception {
        NativeUtils.fridaAttached = true;
        startShield();

        // the watch polls every 7 s on its own thread (coroutine delays, not the Android clock)
        List<RiskBackend.Received> got = backend.await(SITE, 3, 20_000);

        assertEquals(3, got.size());
        assertEquals("text/plain", got.get(2).contentType);
    }
}
