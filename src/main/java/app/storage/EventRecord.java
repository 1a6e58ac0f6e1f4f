package app.storage;

/**
 * Stored row of one tracked event, with its usage counters.
 */
public class EventRecord {
    public String eventName;

    public Integer count;

    public Long firstUsed; // Epoch time in milliseconds

    public Long lastUsed; // Epoch time in milliseconds

    /**
     * JSON array of epoch milliseconds, parsed as List<Long> by EligibilityTask.
     */
    public String timestamps;

    public String properties;

    public EventRecord() { }
}
