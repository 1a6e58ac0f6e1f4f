package app.core;

/**
 * Tells a widget whether its loaded data differs from what it shows.
 */
public interface ReadyCallback {
    void onResult(boolean ready);
}
