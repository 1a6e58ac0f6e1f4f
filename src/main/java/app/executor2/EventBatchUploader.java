/*
 * Buffers tracked events in a local store and uploads them in batches. enqueueEvent hands each
 * event to a single-thread executor, which saves it to the StoredEventDao under the shared lock. A
 * scheduler thread started by the constructor calls flushQuietly first after 5 seconds and then
 * maxEventsWaitTime seconds after each run ends, and flushAsync queues flushEvents on the same
 * executor. Each flush reads up to maxEventsBatch stored events, posts them as one JSON array
 * through ApiRequests.sendBatchedEvents, and deletes those rows once the upload succeeded. The
 * static submitEvent and shutdownUploader act on the instance returned by InsightsManager's
 * getNotificationManager and do nothing when it is null.
 */
package app.executor2;

import android.os.Build;

import app.insights.InsightsManager;
import app.json.DebugLog;
import plotline.sdk.ApiRequests;
import plotline.sdk.ResultListener;
import app.storage.StoredEvent;
import app.storage.StoredEventDao;
import app.story2.TrackedEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBatchUploader {
    /**
     * Upper bound on rows read from the store per flush; passed to getStoredEvents.
     */
    public final int maxEventsBatch;
    /**
     * Seconds between the end of one scheduled flush and the start of the next.
     */
    public final int maxEventsWaitTime;
    public StoredEventDao eventStore;
    // Uses a ScheduledExecutorService for scheduled flushes and an Executor for asynchronous tasks.

    public final ScheduledExecutorService scheduler;
    public final java.util.concurrent.ExecutorService executor;   // single-thread executor for async tasks
    /**
     * Shared by saves on the executor thread and flushes on the scheduler thread, so a save and an
     * upload never run at the same time.
     */
    public final ReentrantLock lock;

    public EventBatchUploader(int maxEventsBatch, int maxEventsWaitTime) {
        this.maxEventsBatch = maxEventsBatch;
        this.maxEventsWaitTime = maxEventsWaitTime;
        this.lock = new ReentrantLock();
        this.scheduler = Executors.newScheduledThreadPool(1);        // background scheduled tasks
        // Single-threaded executor for async uploads/writes, keeping their order
        this.executor = Executors.newSingleThreadExecutor();
        // The store is assigned before scheduleFlushes below, so the first scheduled run finds it
        // set.
        this.eventStore = InsightsManager.getInstance().getDatabase().storedEventDao();
        DebugLog.log("Events Batch Uploader initialized with maxEventsBatch: " + maxEventsBatch + " and maxEventsWaitTime: " + maxEventsWaitTime);
        scheduleFlushes();
    }

    private void flushEvents() {
        lock.lock();
        DebugLog.log("Flushing Events");
        try {
            uploadPendingEvents();
        } finally {
            lock.unlock();
        }
    }


    /**
     * Events are dropped when no uploader is registered, which is the case until remote config
     * enables metric events.
     */
    public static void submitEvent(TrackedEvent event) {
        if (InsightsManager.getInstance().getNotificationManager() != null) {
            InsightsManager.getInstance().getNotificationManager().enqueueEvent(event);
        }
    }

    /**
     * Scheduler entry point; in a scheduleWithFixedDelay task an escaping exception would cancel
     * all later runs, so anything thrown is caught and printed here.
     */
    private void flushQuietly() {
        lock.lock();
        try {
            uploadPendingEvents();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
    /**
     * Runs on the executor thread; the lock keeps the insert from overlapping an upload running on
     * the scheduler thread.
     */
    private void addEvent(TrackedEvent event) {
        lock.lock();
        DebugLog.log("Event added: " + event.eventName);
        try {
            saveEvent(event);
        } finally {
            lock.unlock();
        }
    }




    /**
     * After this, execute on the stopped executor throws RejectedExecutionException, which
     * enqueueEvent and flushAsync catch and print, so later events are not saved.
     */
    public static void shutdownUploader() {
        if (InsightsManager.getInstance().getNotificationManager() != null) {
            try {
                InsightsManager.getInstance().getNotificationManager().shutdownExecutors();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void flushAsync() {
        try {
            executor.execute(this::flushEvents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are collected alongside the JSON so exactly the rows sent can be deleted afterwards. If
     * an event's properties fail to parse, its object is still added, holding only the fields put
     * before the failure.
     */
    public final void uploadEvents(List<StoredEvent> events) {
        JSONArray eventArray = new JSONArray();
        List<Integer> eventIds = new ArrayList<>();
        Boolean success;
        success = true;
        for (StoredEvent event : events) {
            JSONObject eventJson = new JSONObject();
            eventIds.add(event.eventId);
            try {
                eventJson.put("eventName", event.eventName);
                eventJson.put("properties", new JSONObject(event.eventProperties));
                eventJson.put("timestamp", event.timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            eventArray.put(eventJson);
        }
        // Below API level N this branch is skipped and success stays true, so the batch is deleted
        // from the store.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            ApiRequests.sendBatchedEvents(eventArray, new ResultListener() {
                @Override
                public void onError() {
                    future.completeExceptionally(new Exception("Batch upload failed"));
                }

                @Override
                public void onSuccess(JSONObject data) {
                    future.complete(null);
                }
            });
            try {
                // Blocks the calling thread, while it holds the lock, until a callback fires. The
                // error callback completes the future exceptionally, so join throws and success
                // becomes false.
                future.join();
            } catch (Exception e) {
                success = false;
            }

        }

        // A failed upload leaves the rows in the store, and the next flush reads them again.
        if (success) {
            try {
                eventStore.deleteByIds(eventIds);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * The single-thread executor keeps saves in submission order; if execute throws, the event is
     * printed and lost.
     */
    public void enqueueEvent(TrackedEvent event) {
        try {
            executor.execute(() -> addEvent(event));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The timestamp is the save time, not the time the event was tracked. Properties are stored as
     * their toString form, which uploadEvents turns back into a JSONObject.
     */
    public void saveEvent(TrackedEvent event) {
        try {
            StoredEvent storedEvent = new StoredEvent();
            storedEvent.eventName = event.eventName;
            storedEvent.eventProperties = event.properties.toString();
            storedEvent.timestamp = System.currentTimeMillis();
            eventStore.insert(storedEvent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * With maxEventsWaitTime 30, runs start at about 5 s, then 30 s after each run finishes, so
     * upload time adds to the spacing. A delay of zero or less makes scheduleWithFixedDelay throw
     * IllegalArgumentException, which is caught, and no flush is ever scheduled.
     */
    public final void scheduleFlushes() {
        try {
            scheduler.scheduleWithFixedDelay(this::flushQuietly, 5L, maxEventsWaitTime, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tasks already queued still run, but no new ones are accepted.
     */
    public void shutdownExecutors() {
        scheduler.shutdown();
        executor.shutdown();

    }

    /**
     * Only one batch is sent per flush; with 250 stored events and maxEventsBatch 100, three
     * flushes are needed to empty the store.
     */
    public final void uploadPendingEvents() {
        try {
            List<StoredEvent> events = eventStore.getStoredEvents(maxEventsBatch);
            if (events.isEmpty()) return;
            DebugLog.log("Uploading events: " + events.size());
            uploadEvents(events);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
