/*
 * Declares varargs insert, a single-record latest() read, and clear() for CountRecord.
 */
package app.storage;

public interface CountRecordDao {
    void insert(CountRecord... records);

    CountRecord latest();

    public void clear();
}
