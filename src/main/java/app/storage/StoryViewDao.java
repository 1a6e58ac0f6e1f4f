package app.storage;

import java.util.List;

/**
 * Storage for StoryView records, looked up by their story id.
 */
public interface StoryViewDao {
    void saveAll(StoryView... storyViews);

    List<StoryView> findStoryViews(List<String> storyIds);

    StoryView findStoryView(String storyId);

    void updateLastViewedSlide(String storyId, Integer slideIndex, Long updatedAt);
}
