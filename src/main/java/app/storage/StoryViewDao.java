package app.storage;

import java.util.List;

/**
 * Storage for StoryView campaigns, looked up by their plan id.
 */
public interface StoryViewDao {
    void saveAll(StoryView... campaigns);

    List<StoryView> findStoryViews(List<String> planIds);

    StoryView findStoryView(String planId);

    void updateFlags(String planId, Integer flags, Long updatedAt);
}
