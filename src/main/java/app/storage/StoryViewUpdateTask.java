/*
 * Records on a background thread that a story reached a slide. The first view creates the story's
 * row with the current time, and later views can only raise the stored index. Nothing is done when
 * the database is absent, and failures are printed, not thrown.
 */
package app.storage;

import app.insights.InsightsManager;

import android.os.AsyncTask;

public class StoryViewUpdateTask extends AsyncTask<Void, Void, Void> {
  public String storyId;
  public Integer slideIndex;

  public StoryViewUpdateTask(String storyId, Integer slideIndex) {
    this.storyId = storyId;
    this.slideIndex = slideIndex;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public Void doInBackground(Void... voids) {
    InsightsManager sdk = InsightsManager.getInstance();
    if (sdk.getDatabase() == null) return null;
    try {
      StoryViewDao storyViewDao = sdk.getDatabase().storyViewDao();
      StoryView storyView = storyViewDao.findStoryView(storyId);
      // With no row yet, one is saved even if slideIndex is null. Otherwise, with 3 stored, slide
      // 5 updates the index and time, while slide 2, or a null on either side, leaves the row
      // untouched.
      if (storyView == null) {
        storyView = new StoryView();
        storyView.storyId = storyId;
        storyView.lastViewedSlideIndex = slideIndex;
        storyView.lastUpdated = System.currentTimeMillis();
        storyViewDao.saveAll(storyView);
      } else if (slideIndex != null
          && storyView.lastViewedSlideIndex != null
          && slideIndex > storyView.lastViewedSlideIndex) {
        // The stored slide index only ever moves forward.
        storyViewDao.updateLastViewedSlide(storyId, slideIndex, System.currentTimeMillis());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
}
