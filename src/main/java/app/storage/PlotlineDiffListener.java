/*
 * Callback handed the old and new campaign lists once a diff is ready.
 */
package app.storage;

import app.story2.Campaign;

import java.util.List;

public interface PlotlineDiffListener {
    void onDiffReady(List<Campaign> oldCampaigns, List<Campaign> newCampaigns);
}
