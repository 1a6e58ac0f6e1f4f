/*
 * Holds one stored event row: its id, name, properties text and timestamp.
 */
package app.storage;

public class StoredEvent {

  public int eventId;

  public String eventName;

  public String eventProperties;

  public Long timestamp;
}
