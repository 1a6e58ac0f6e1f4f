package app.storage;

import java.util.List;

/**
 * Storage for StoryView campaigns, looked up by their plan id.
 */
public interface PlotlineStore {
    void saveAll(StoryView... campaigns);

    List<StoryView> findPlotlines(List<String> planIds);

    StoryView findPlotline(String planId);

    void updateFlags(String planId, Integer flags, Long updatedAt);
}
