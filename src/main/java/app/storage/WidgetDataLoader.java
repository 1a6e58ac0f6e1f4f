/*
 * Loads stored widget data for one client element id off the main thread and hands the first
 * usable widget to a listener. doInBackground parses the record's JSON array payload into Widget
 * entries. It returns the first entry that is within its ttl, passes its user filters, and then
 * either keeps at least one story after per-story filtering or is in its target group. The
 * listener gets null when no entry qualifies or an exception occurs. reportedIds is static, shared
 * by every instance, and stops an out-of-group campaign's flow assignment from being tracked more
 * than once in the process.
 */
package app.storage;

import plotline.sdk.ApiRequests;
import app.insights.InsightsManager;
import app.json.DebugLog;
import app.story2.Step;
import app.story2.Story;
import app.story2.Widget;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class WidgetDataLoader extends AsyncTask<Void, Void, Widget> {
    public static final HashSet<String> reportedIds = new HashSet<>();
    public final String widgetId;
    public final WidgetLoadListener listener;
    public WidgetDataLoader(Context context, String widgetId, WidgetLoadListener listener) {
        this.widgetId = widgetId;
        this.listener = listener;
        // The database is initialised on the constructing thread, before doInBackground queries
        // it.
        InsightsManager.getInstance().initDatabase(context);
    }

    @Override
    public Widget doInBackground(Void... voids) {
        try {
            WidgetRecord record = InsightsManager.getInstance().getDatabase().widgetDataDao().findByClientElementId(widgetId);
            if (record == null) return null;
            JSONArray list = new JSONArray(record.payload);
            for (int i = 0; i < list.length(); ++i) {
                Widget w = new Widget(list.getJSONObject(i));
                Step step = w.step;
                // An entry proceeds only if it has a valid step, has stories, or is outside its
                // target group. For example, an in-group entry with no stories and no valid step
                // is skipped.
                if ((step != null && step.isValid || w.content.hasStories || !w.inTargetGroup)) {
                    // Age is measured from the record's single updatedAt against each entry's own
                    // ttl. Updated 10000 ms ago with ttlMillis 5000, the entry is skipped.
                    if (System.currentTimeMillis() - record.updatedAt > w.ttlMillis) {
                        DebugLog.log("Widget Data Expired; Not used");
                        continue;
                    }
                    DebugLog.log("Loaded Widget Data Successfully, " + w.campaignId);
                    if (!EligibilityTask.evaluateConditions(w.userFilters)) continue; // not a valid widget for us
                    if (w.content.hasStories) {
                        // Keep only the stories whose filters pass
                        List<Story> updated = new ArrayList<>();
                        for (Story s: w.content.stories) {
                            if (EligibilityTask.evaluateConditions(s.userFilters)) {
                                updated.add(s);
                            }
                        }
                        // The stories list is replaced in place with the passing subset, so the
                        // returned widget carries only those stories.
                        w.content.stories.clear();
                        w.content.stories.addAll(updated);
                        if (w.content.stories.size() == 0) continue;
                    } else {
                        // An out-of-group widget without stories is never returned; its campaign
                        // is only reported.
                        if (!w.inTargetGroup) {
                            if (!reportedIds.contains(w.campaignId)) {
                                ApiRequests.trackFlowAssignment(w.campaignId);
                                reportedIds.add(w.campaignId);
                            }
                            continue;
                        }
                    }
                    return w;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Widget result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Runs on the main thread after doInBackground. A null result reaches the listener as
            // well.
            listener.onWidgetLoaded(result);
        }
    }

    public interface WidgetLoadListener {
        void onWidgetLoaded(Widget widget);
    }
}
