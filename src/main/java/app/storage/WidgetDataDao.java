/*
 * Declares widget data storage: bulk insert, lookup by client element id, clear all.
 */
package app.storage;

public interface WidgetDataDao {
    void insertAll(WidgetRecord... entities);

    WidgetRecord findByClientElementId(String clientElementId);

    void deleteAll();
}
