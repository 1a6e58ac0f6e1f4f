/*
 * Declares batch reads, deletion by id and inserts for stored events.
 */
package app.storage;

import java.util.List;

public interface StoredEventDao {
  List<StoredEvent> getStoredEvents(int limit);

  void deleteByIds(List<Integer> eventIds);

  void insert(StoredEvent... storedEvents);
}
