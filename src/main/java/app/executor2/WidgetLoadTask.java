/*
 * Finds a story by id among cached widget records so it can be shown. doInBackground parses each
 * record's payload as an array of widgets and keeps widgets that have stories, are within their
 * TTL and pass their user filters. It trims each kept widget's stories by each story's own
 * filters, then records the story list, its style, the story's position and the position of the
 * slide optionId for the story whose id equals widgetId. onPostExecute hands these to the callback
 * on the UI thread.
 */
package app.executor2;

import android.os.AsyncTask;

import app.json.DebugLog;
import app.storage.EligibilityTask;
import app.storage.WidgetRecord;
import app.story2.Slide;
import app.story2.Story;
import app.story2.StoryStyle;
import app.story2.Widget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class WidgetLoadTask extends AsyncTask<Void, Void, Void> {
    public final List<WidgetRecord> cachedEntries;
    public final WidgetLoadCallback callback;
    public String optionId;
    public String widgetId;
    public List<Story> widgets;
    public StoryStyle layout;
    /**
     * Both indexes stay 0, and widgets and layout stay null, when no story matches.
     */
    public int optionIndex = 0;
    public int widgetIndex = 0;

    public WidgetLoadTask(String widgetId, String optionId, List<WidgetRecord> entries, WidgetLoadCallback callback) {
        this.widgetId = widgetId;
        this.optionId = optionId;
        this.cachedEntries = entries;
        this.callback = callback;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // A match in a later record or widget overwrites an earlier one, so the last match wins.
        for (WidgetRecord record : cachedEntries) {
            try {
                JSONArray savedWidgets = new JSONArray(record.payload);
                for (int i = 0; i < savedWidgets.length(); i++) {
                    Widget widget = new Widget(savedWidgets.getJSONObject(i));
                    if (widget.content.hasStories) {
                        // Age is now minus the record's updatedAt in milliseconds; a record
                        // updated 10 minutes ago with a 5-minute ttlMillis is skipped.
                        if ((System.currentTimeMillis() - record.updatedAt) > widget.ttlMillis) {
                            DebugLog.log("Widget Data Expired; Not used");
                            continue;
                        }
                    } else {
                        continue;
                    }
                    if (EligibilityTask.evaluateConditions(widget.userFilters)) {
                        List<Story> filteredStories = new ArrayList<>();
                        if (widget.content.hasStories) {
                            for (Story story : widget.content.stories) {
                                if (EligibilityTask.evaluateConditions(story.userFilters)) {
                                    filteredStories.add(story);
                                }
                            }
                            // The widget's list is filtered in place, so the indexes found below
                            // refer to the filtered list, and widgets holds that same list.
                            widget.content.stories.clear();
                            widget.content.stories.addAll(filteredStories);
                            if (widget.content.stories.size() == 0) {
                                continue;
                            }
                            for (Story story : widget.content.stories) {
                                if (story.storyId.equals(widgetId)) {
                                    widgets = widget.content.stories;
                                    layout = widget.content.storySettings;
                                    // indexOf returns the position of the first element equal to
                                    // this story.
                                    widgetIndex = widgets.indexOf(story);
                                    // A null optionId leaves optionIndex at 0; otherwise the last
                                    // slide with a matching id sets it.
                                    if (optionId != null) {
                                        for (Slide slide : story.slides) {
                                            if (slide.slideId.equals(optionId)) {
                                                optionIndex = story.slides.indexOf(slide);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A record that cannot be parsed is logged and skipped; the search goes on with
                // the next record.
                DebugLog.log("Widget record could not be parsed: " + e);
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        // The results are delivered only when a callback was given.
        if (callback != null) {
            callback.onWidgetsLoaded(widgets, layout, widgetIndex, optionIndex);
        }

    }

    public interface WidgetLoadCallback {
        void onWidgetsLoaded(List<Story> widgets, StoryStyle layout, int widgetIndex, int optionIndex);
    }
}
