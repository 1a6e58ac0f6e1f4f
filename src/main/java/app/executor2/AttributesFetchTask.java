/*
 * Loads stored user attributes and the stored properties of selected events off the main thread,
 * then hands both to a callback on the main thread. doInBackground fills the attributes and
 * eventAttributes fields from the database that InsightsManager returns, and onPostExecute reads
 * those same fields, so the task instance carries the results from one phase to the other. A
 * failure in either query is printed and leaves that field at whatever it held when the failure
 * happened.
 */
package app.executor2;

import app.insights.InsightsManager;
import app.json.DebugLog;
import app.storage.AttributeEntity;
import app.storage.EventRecord;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import so.plotline.insights.Database.UserDatabase;

public class AttributesFetchTask extends AsyncTask<Void, Void, Void> {

    /**
     * Receives the attribute list and a map from each event name to that event's property keys and
     * string values.
     */
    public interface Callback2 {
        void onResult(List<AttributeEntity> attributes, HashMap<String, HashMap<String, String>> eventAttributes);
    }

    public List<String> attributeNames;
    /**
     * doInBackground reads only the key set, which names the events to look up.
     */
    public HashMap<String, Set<String>> eventAttributeNames;
    public Callback2 callback;
    public List<AttributeEntity> attributes = new ArrayList<AttributeEntity>();
    public HashMap<String, HashMap<String, String>> eventAttributes = new HashMap<String, HashMap<String, String>>();

    public AttributesFetchTask(List<String> attributeNames, HashMap<String, Set<String>> eventAttributeNames,
                               Callback2 callback) {
        this.attributeNames = attributeNames;
        this.eventAttributeNames = eventAttributeNames;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        UserDatabase db = InsightsManager.getInstance().getDatabase();
        // A null or empty name list skips the query, so attributes stays the empty list it was
        // created with.
        if (attributeNames != null && attributeNames.size() > 0) {
            try {
                attributes = db.attributeDao().getAttributes(attributeNames);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (eventAttributeNames != null) {
            try {
                // One query fetches the records for all requested event names at once.
                List<EventRecord> records = db.eventDao().findByEventNames(new ArrayList<String>(eventAttributeNames.keySet()));
                for (EventRecord record : records) {
                    // Each record starts a fresh map under its event name, so if two records share
                    // a name, the later record's properties replace the earlier ones.
                    eventAttributes.put(record.eventName, new HashMap<String, String>());
                    // A malformed properties string throws here. The shared catch below then skips
                    // every remaining record, but the maps already filled are kept.
                    JSONObject obj = new JSONObject(record.properties);
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // getString gives non-string JSON values in string form, so the number 5
                        // is stored as "5".
                        String value = obj.getString(key);
                        eventAttributes.get(record.eventName).put(key, value);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        DebugLog.log("Attributes Data Fetched: " + attributes.size());
        DebugLog.log("Event Attributes Data Fetched: " + eventAttributes.size());
        // With no callback, the results remain only in the public fields.
        if (callback != null) {
            callback.onResult(attributes, eventAttributes);
        }
    }
}
