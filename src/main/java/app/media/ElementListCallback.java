/*
 * Receives the subset of FlowRecords an ElementChecker found visible.
 */
package app.media;

import java.util.List;

public interface ElementListCallback {
    void onElements(List<FlowRecord> matchingIds);
}
