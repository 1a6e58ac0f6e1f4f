package app.listeners;

/**
 * When set, takes REDIRECT targets in place of an ACTION_VIEW intent.
 */
public interface WidgetListener {
    void onRedirect(String url);
}
