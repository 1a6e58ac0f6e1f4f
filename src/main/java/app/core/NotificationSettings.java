package app.core;

/**
 * Push settings held by NotificationScheduler; the tree only keeps a reference to it.
 */
public class NotificationSettings {
}
