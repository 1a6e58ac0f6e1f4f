package com.calveria.android.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calveria.android.RiskTestBase;
import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.LogManager;
import com.calveria.android.internal.SessionConfig;
import com.calveria.android.session.CachedConfigLoader;
import com.calveria.android.session.PreferenceAttributeProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import riskbackend.RiskBackend;

@RunWith(RobolectricTestRunner.class)
public class TransportAndConfigTest extends RiskTestBase {

    private ConnectionHandler handler(String endpoint) {
        SessionConfig settings = new SessionConfig();
        settings.setEndpoint(endpoint);
        return new ConnectionHandler(settings, Executors.newSingleThreadExecutor());
    }

    private static ConfigRequest config(String site) {
        return new ConfigRequest(site, "", "", false, LogManager.forLevel(LogManager.NONE), site);
    }

    @Test
    public void anHttpErrorOrAFailedConnectionReachesTheRequest() throws Exception {
        ConfigRequest refused = config("site-2");
        ShieldException http = handler(backend.baseUrl()).send(refused);

        assertEquals(ShieldException.Kind.HTTP, http.kind);
        assertEquals(401, http.code);
        assertTrue(http.body, http.body.contains("unknown site"));
        assertSame(http, refused.exception);

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ConfigRequest unreachable = config(SITE);
        ShieldException network = handler("https://127.0.0.1:" + closedPort + "/").send(unreachable);

        assertEquals(ShieldException.Kind.NETWORK, network.kind);
        assertSame(network, unreachable.exception);
    }

    @Test
    public void aSecureRequestMeetingAnotherCertificateIssuerCallsForASignature() throws Exception {
        Shield shield = startShield();
        backend.await(SITE, 2, 30_000);
        shield.sendDeviceSignature("home");
        backend.await(SITE, 3, 30_000);
        for (int i = 0; i < 100 && ConnectionHandler.issuer == null; i++) {
            Thread.sleep(50); // the report's answer is still being read
        }
        String seen = ConnectionHandler.issuer;
        assertTrue(seen, seen.contains("CN=127.0.0.1"));

        ConnectionHandler.issuer = "CN=another issuer";
        assertNull(handler(backend.baseUrl()).send(new RequestClient(SITE, "1.0")));

        List<RiskBackend.Received> got = backend.await(SITE, 5, 30_000);
        assertEquals("GET", got.get(3).method);
        assertEquals("", new JSONObject(got.get(4).values.get(0)).getString("screen"));
        assertEquals(seen, ConnectionHandler.issuer);
    }

    @Test
    public void theConfigIsCachedUnlessTheLoaderIsReadOnly() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("config", Context.MODE_PRIVATE);
        ConnectionHandler handler = handler(backend.baseUrl());

        Result<Map<String, String>> readOnly = new Result<>();
        new CachedConfigLoader(config(SITE), handler, prefs, true).load(readOnly);
        // the value's key is hidden: getString("") of the settings gives "true", optInt("") their default 1
        assertEquals(Collections.singletonMap("", "1"), readOnly.await().data);
        assertTrue(prefs.getAll().isEmpty());

        Result<Map<String, String>> cached = new Result<>();
        new CachedConfigLoader(config(SITE), handler, prefs, false).load(cached);
        assertEquals(Collections.singletonMap("", "1"), cached.await().data);
        assertEquals("1", prefs.getString("", null));
    }

    @Test
    public void settingsThatCannotBeFetchedGiveTheDefaultsAndCacheNothing() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        Result<Map<String, String>> fetched = new Result<>();

        new PreferenceAttributeProvider(new RequestClient("site-2", "1.0"), handler(backend.baseUrl()), prefs)
                .fetchAttributes(fetched);

        assertEquals(Collections.singletonMap("", ""), fetched.await().data);
        assertTrue(prefs.getAll().isEmpty());
    }
}
