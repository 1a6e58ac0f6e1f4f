/*
 * Declares event-record storage: bulk insert, lookup by one or many names, and in-place update by
 * name.
 */
package app.storage;

import java.util.List;

public interface EventDao {
    void insertAll(EventRecord... entities);

    EventRecord findByEventName(String eventName);

    List<EventRecord> findByEventNames(List<String> eventNames);

    void updateRecord(String eventName, Integer count, Long lastUsed, String timestamps, String properties);
}
