package app.listeners;

/**
 * A host action held by InsightsManager.queueInAppAction until analytics is on.
 */
public interface InAppAction {
    void execute();
}
