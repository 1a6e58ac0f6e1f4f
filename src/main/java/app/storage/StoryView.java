/*
 * Holds one story's progress: its id, last viewed slide index and update time.
 */
package app.storage;

public class StoryView {
  public String storyId;

  public Integer lastViewedSlideIndex;

  public Long lastUpdated;
}
