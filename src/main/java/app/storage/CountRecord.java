package app.storage;

/**
 * startedAt and endedAt are boxed, so either may be null.
 */
public class CountRecord {
    public String label;

    public int count;

    public Long startedAt;

    public Long endedAt;
}
