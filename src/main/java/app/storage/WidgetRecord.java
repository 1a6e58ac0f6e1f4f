/*
 * Plain row for one widget id, holding its JSON payload and update time.
 */
package app.storage;

public class WidgetRecord {
    public String widgetId;
    public String payload;
    public Long updatedAt;
}
