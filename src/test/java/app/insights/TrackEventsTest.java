package app.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.executor2.EventBatchUploader;
import app.storage.EventRecord;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 2: events are counted, registered, stored and sent in batches. */
public class TrackEventsTest extends SdkTestBase {

    @Test
    public void loggedEventIsCountedRegisteredStoredAndUploaded() throws Exception {
        initSdk();
        InsightsManager.logEvent("checkout", new JSONObject().put("items", 2));
        InsightsManager.logEventWithoutProps("checkout", app);
        await(() -> count("checkout") == 2);
        EventRecord record = db(d -> d.eventDao().findByEventName("checkout"));
        assertEquals(2, new JSONArray(record.timestamps).length());
        assertEquals(2, new JSONObject(record.properties).getInt("items"));
        await(() -> backend.received("register-event").stream().filter(b -> b.optString("eventName").equals("checkout")).count() == 2);

        await(() -> db(d -> d.storedEventDao().getStoredEvents(50)).size() >= 3);
        InsightsManager.getInstance().getNotificationManager().flushAsync();
        await(() -> !backend.received("events").isEmpty());
        JSONArray sent = backend.received("events").get(0).getJSONArray("eventsData");
        boolean withItems = false;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject e = sent.getJSONObject(i);
            withItems |= e.getString("eventName").equals("checkout") && e.getJSONObject("properties").optInt("items") == 2;
        }
        assertTrue(withItems);
        await(() -> db(d -> d.storedEventDao().getStoredEvents(50)).isEmpty());
    }

    @Test
    public void excludedEventIsCountedButNotRegistered() {
        initSdk();
        InsightsManager.logEventWithContext("Ignored Event", null, app);
        await(() -> count("Ignored Event") == 1);
        assertTrue(backend.received("register-event").stream().noneMatch(b -> b.optString("eventName").equals("Ignored Event")));
    }

    @Test
    public void countStopsAtFiftyAndOnlyTheTenNewestTimesAreKept() throws Exception {
        initSdk();
        for (int i = 0; i < 52; i++) {
            InsightsManager.logEvent("tap", null);
            final int n = Math.min(i + 1, 50);
            await(() -> count("tap") >= n);
        }
        EventRecord record = db(d -> d.eventDao().findByEventName("tap"));
        assertEquals(50, (int) record.count);
        assertEquals(10, new JSONArray(record.timestamps).length());
    }

    @Test
    public void failedUploadKeepsItsEvents() throws Exception {
        initSdk();
        InsightsManager.logEvent("offline", null);
        await(() -> db(d -> d.storedEventDao().getStoredEvents(50)).stream().anyMatch(e -> e.eventName.equals("offline")));
        backend.stop();
        EventBatchUploader uploader = InsightsManager.getInstance().getNotificationManager();
        uploader.flushAsync();
        Future<?> flushed = uploader.executor.submit(() -> { });
        await(flushed::isDone);
        assertTrue(db(d -> d.storedEventDao().getStoredEvents(50)).stream().anyMatch(e -> e.eventName.equals("offline")));
    }
}
