package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.listeners.FailureListener;
import app.storage.CountRecord;
import app.storage.SdkPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** Job 1: initialise against the backend, the cached config and its JSON-patch refresh. */
public class InitializeTest extends SdkTestBase {

    @Test
    public void initializeFetchesConfigStoresItAndLogsAppOpen() throws Exception {
        initSdk();
        InsightsManager sdk = InsightsManager.getInstance();
        assertEquals("key-1", backend.headersOf("init").get(0).get("api-key"));
        assertEquals("user-1", backend.headersOf("init").get(0).get("ref-id"));
        assertFalse(backend.received("init").get(0).has("oldResponseBody"));
        assertTrue(app.getDatabasePath("event-db-4").exists());
        assertEquals(baseUrl, SdkPrefs.getString(app, "endpoint", ""));
        assertEquals("key-1", SdkPrefs.getString(app, "apiKey", ""));
        CountRecord cached = db(d -> d.initDataDao().latest());
        assertEquals("s1", new JSONObject(cached.initData).getJSONArray("studies").getJSONObject(0).getString("studyId"));
        assertTrue(sdk.getExcludedScreens().contains("Ignored Event"));
        assertNotNull(sdk.getEventStore().studiesById.get("s1"));
        assertEquals("ALL", sdk.getCampaignStatus());
        await(() -> count("Default: App Open") == 1);
    }

    @Test
    public void staleCacheIsRefreshedThroughAPatchOfTheOldBody() throws Exception {
        initSdk();
        backend.config.getJSONObject("init").put("sessionLimit", 3).put("initCacheTTL", 3600000);
        InsightsManager.initialize(app, "key-1", "user-1");
        await(() -> InsightsManager.getInstance().maxSessions == 3);
        JSONObject second = backend.received("init").get(1);
        assertEquals(new JSONObject(second.getString("oldResponseBody")).getLong("initCacheTTL"), 0);
        CountRecord cached = db(d -> d.initDataDao().latest());
        assertEquals(3, new JSONObject(cached.initData).getInt("sessionLimit"));
        assertEquals(3600000L, (long) cached.ttl);

        // Now fresh for an hour: the next start applies the cache and asks nothing.
        InsightsManager.getInstance().setMaxSessions(0);
        InsightsManager.initialize(app, "key-1", "user-1");
        await(() -> InsightsManager.getInstance().maxSessions == 3);
        assertEquals(2, backend.received("init").size());
    }

    @Test
    public void newerVersionCodeLogsAppUpdated() {
        SdkPrefs.putString(app, "appVersionCode", "1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        initSdk();
        await(() -> count("Default: App Updated") == 1);
        assertEquals("5", SdkPrefs.getString(app, "appVersionCode", ""));
    }

    @Test
    public void eventsLoggedBeforeInitAreReplayedAfterIt() {
        InsightsManager.logEvent("early", null);
        assertEquals(1, InsightsManager.getInstance().getEventBuffer().size());
        initSdk();
        await(() -> count("early") == 1);
        assertTrue(InsightsManager.getInstance().getEventBuffer().isEmpty());
    }

    @Test
    public void initListenersHearTheOutcome() throws Exception {
        List<String> outcome = new ArrayList<>();
        FailureListener listener = new FailureListener() {
            @Override public void onFailure() { outcome.add("applied"); }
            @Override public void onFailure(String message) { outcome.add(message); }
        };
        backend.config.remove("init"); // this backend then answers 400 with an error body
        InsightsManager.getInstance().getPendingCampaigns().add(listener);
        InsightsManager.initializeWithBaseUrl(app, "key-1", "user-1", baseUrl);
        await(() -> !outcome.isEmpty());
        assertTrue(outcome.get(0).contains("error"));
        assertFalse(InsightsManager.getInstance().getOptOut());

        backend.config.put("init", new JSONObject(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                getClass().getResource(backendConfig()).toURI())))).getJSONObject("init"));
        InsightsManager.getInstance().getPendingCampaigns().add(listener);
        InsightsManager.initialize(app, "key-1", "user-1");
        await(() -> outcome.contains("applied"));
        assertTrue(InsightsManager.getInstance().getPendingCampaigns().isEmpty());
    }
}
