/*
 * Looks up, off the main thread, the last viewed slide of each given story and hands the callback
 * a map from story id to slide index on the main thread. Stories with no stored row are left out
 * of the map, and any failure gives an empty map.
 */
package app.storage;

import app.insights.InsightsManager;
import app.story2.Story;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryViewLoadTask extends AsyncTask<Void, Void, Map<String, Integer>> {
  public final List<Story> storyIds;
  public final StoryViewLoadCallback callback;

  public StoryViewLoadTask(List<Story> storyIds, StoryViewLoadCallback callback) {
    this.storyIds = storyIds;
    this.callback = callback;
  }

  @Override
  public Map<String, Integer> doInBackground(Void... voids) {
    try {
      List<String> storyIdList = new ArrayList<>();
      for (Story story : storyIds) {
        storyIdList.add(story.storyId);
      }
      List<StoryView> storyViews =
          InsightsManager.getInstance().getDatabase().storyViewDao().findStoryViews(storyIdList);
      if (storyViews == null) return new HashMap<>();
      HashMap<String, Integer> lastViewedStoriesMap = new HashMap<>();
      for (StoryView storyView : storyViews) {
        // A row whose index is NULL maps its id to null, and a story listed twice still yields one
        // entry.
        lastViewedStoriesMap.put(storyView.storyId, storyView.lastViewedSlideIndex);
      }
      return lastViewedStoriesMap;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new HashMap<>();
  }

  @Override
  public void onPostExecute(Map<String, Integer> storyViews) {
    super.onPostExecute(storyViews);
    // A null callback just drops the result.
    if (callback != null) callback.onLoaded(storyViews);
  }

  public interface StoryViewLoadCallback {
    void onLoaded(Map<String, Integer> lastViewedSlides);
  }
}
