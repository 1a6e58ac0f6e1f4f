/*
 * Updates the stored usage record for each name in eventNames on a background thread. A name
 * without a record gets a new one with count 1 and a one-element JSON timestamp list. An existing
 * record gets the current time appended to its list, keeping the newest 10, and its count raised
 * by one up to 50. Only the entry equal to eventName takes payload as its properties; the others
 * keep their stored properties. An exception ends the loop and is only printed.
 */
package app.storage;

import app.insights.InsightsManager;
import app.json.DebugLog;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RecordEventsTask extends AsyncTask<Void, Void, Void> {

    public String eventName;
    public Set<String> eventNames;
    public JSONObject payload;

    public RecordEventsTask(String eventName, Set<String> eventNames, JSONObject payload) {
        this.eventName = eventName;
        this.eventNames = eventNames;
        this.payload = payload;
    }

    @Override
    public Void doInBackground(Void... voids) {
        InsightsManager sdk = InsightsManager.getInstance();
        // Without a database this call records nothing.
        if (sdk.getDatabase() == null) return null; // Just give up
        try {
            EventDao eventDao = sdk.getDatabase().eventDao();
            for (String event: eventNames) {
                EventRecord eventRecord = eventDao.findByEventName(event);
                if (eventRecord == null) {
                    // Not found
                    eventRecord = new EventRecord();
                    eventRecord.eventName = event;
                    eventRecord.count = 1;
                    eventRecord.firstUsed = System.currentTimeMillis();
                    // This is a second clock read and may differ from firstUsed by a millisecond.
                    // lastUsed is the value placed in the timestamp list.
                    eventRecord.lastUsed = System.currentTimeMillis();
                    List<Long> timestamps = new ArrayList<>(Collections.singletonList(eventRecord.lastUsed));
                    eventRecord.timestamps = EligibilityTask.gson.toJson(timestamps);
                    if (event.equals(eventName)) {
                        if (payload != null) {
                            eventRecord.properties = payload.toString();
                        }
                    }
                    eventDao.insertAll(eventRecord);
                } else {
                    long ts = System.currentTimeMillis();
                    // A null timestamp column is treated as an empty list, so fromJson receives
                    // valid JSON.
                    if (eventRecord.timestamps == null) eventRecord.timestamps = "[]";
                    DebugLog.log("Event Data: " + event + ", " + eventRecord.count + ", "
                            + eventRecord.timestamps + ", " + eventRecord.properties);
                    List<Long> timestamps = EligibilityTask.gson.fromJson(eventRecord.timestamps, EligibilityTask.longListType);
                    timestamps.add(ts);
                    // Keeps the newest 10. With 10 stored, adding an 11th removes the oldest at
                    // index 0, leaving 10.
                    if (timestamps.size() > 10) timestamps.remove(0);
                    // Count is capped at 50
                    int eventCount = eventRecord.count + 1;
                    // For example, a stored count of 49 becomes 50, and 50 stays 50.
                    if (eventCount > 50) eventCount = 50;
                    String properties = eventRecord.properties;
                    if (event.equals(eventName)) {
                        if (payload != null) {
                            properties = payload.toString();
                        }
                    }
                    eventDao.updateRecord(eventRecord.eventName, eventCount, ts, EligibilityTask.gson.toJson(timestamps), properties);
                }
            }
        } catch (Exception e) {
            // Names not yet reached in the set are abandoned, while writes already made for
            // earlier names remain.
            e.printStackTrace();
        }
        return null;
    }
}
