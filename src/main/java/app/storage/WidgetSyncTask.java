/*
 * Rebuilds the stored widgets from a downloaded array off the main thread. Kept widgets are
 * grouped by clientElementId into one WidgetRecord each. The record list is handed to
 * InsightsManager on the main thread and also replaces the widget table's contents. When refresh
 * is set, onPostExecute notifies and clears the waiting render listeners.
 */
package app.storage;

import app.insights.InsightsManager;
import app.insights.WidgetView;
import app.json.DebugLog;
import app.story2.Widget;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class WidgetSyncTask extends AsyncTask<Void, Void, Void> {
    public final JSONArray widgetData;
    public boolean refresh = false;

    public WidgetSyncTask(JSONArray json) {
        widgetData = json;
    }

    public WidgetSyncTask(JSONArray json, boolean refresh) {
        widgetData = json;
        this.refresh = refresh;
    }

    @Override
    public Void doInBackground(Void... voids) {
        final List<WidgetRecord> records = new ArrayList<>();
        Map<String, JSONArray> uniqueMap = new HashMap<>();
        try {
            // Metric values are cleared first so preload heights from an earlier sync do not carry
            // over.
            InsightsManager.getInstance().getMetricValues().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < widgetData.length(); i++) {
            try {
                Widget w = new Widget(widgetData.getJSONObject(i));
                // Because && binds tighter than ||, a widget is kept when it has a valid step,
                // when its content has stories, or when it is out of target group.
                if (w.step != null && w.step.isValid
                        || w.content.hasStories
                        || !w.inTargetGroup) {

                    // initialize key
                    if (!uniqueMap.containsKey(w.clientElementId)) {
                        uniqueMap.put(w.clientElementId, new JSONArray());
                    }
                    // Only the first widget per element id with a positive preloadHeight and
                    // passing user filters sets the height; once the id is present, later ones are
                    // ignored.
                    if (w.preloadHeight > 0 && !InsightsManager.getInstance().getMetricValues().containsKey(w.clientElementId)) {
                        if (EligibilityTask.evaluateConditions(w.userFilters)) {
                            InsightsManager.getInstance().getMetricValues().put(w.clientElementId, w.preloadHeight);
                        }
                    }

                    uniqueMap.get(w.clientElementId).put(widgetData.getJSONObject(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Handler h = new Handler(Looper.getMainLooper());
            // One record per element id; its payload is the JSON array of all kept widgets for
            // that id.
            for (String key : uniqueMap.keySet()) {
                WidgetRecord w = new WidgetRecord();
                w.widgetId = key;
                w.payload = uniqueMap.get(key).toString();
                w.updatedAt = System.currentTimeMillis();
                records.add(w);
            }

            // records is complete before the post and not changed after it, so the main-thread
            // runnable sees the full list. Exceptions inside the runnable are swallowed.
            h.post(() -> {
                try {
                    InsightsManager.getInstance().setFeatureFlags(records);
                    if (InsightsManager.getInstance().getRemoteConfig() != null) {
                        InsightsManager.getInstance().getRemoteConfig().onWidgetsInserted(records);
                    }
                } catch (Exception e) {

                }
            });

            WidgetDataDao dataDao = InsightsManager.getInstance().getDatabase().widgetDataDao();
            WidgetRecord[] widgetRecords = records.toArray(new WidgetRecord[records.size()]);
            // The table is cleared before inserting, so it holds exactly this sync's records. An
            // exception between the two calls leaves it empty.
            dataDao.deleteAll();
            DebugLog.log("Inserting widgets into DB: " + records.size());
            dataDao.insertAll(widgetRecords);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        super.onPostExecute(v);

        // The one-argument constructor leaves refresh false, so only the two-argument form
        // triggers these callbacks.
        if (refresh) {
            for (WidgetView.RenderListener listener : InsightsManager.getInstance().getTrackedEvents()) {
                listener.onRendered();
            }
            InsightsManager.getInstance().clearTrackedEvents();
        }
    }

    /**
     * Callback type that takes the record list produced by one sync.
     */
    public interface WidgetCallback {
        void onWidgetsInserted(List<WidgetRecord> widgetRecords);
    }
}
