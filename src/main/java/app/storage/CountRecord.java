package app.storage;

/**
 * lastInitTime and ttl are boxed, so either may be null.
 */
public class CountRecord {
    public String initData;

    public int id;

    public Long lastInitTime;

    public Long ttl;
}
