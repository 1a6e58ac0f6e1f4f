package app.listeners;

import java.util.HashMap;

/**
 * Gets the key/value pairs of a CALLBACK action from a story, flow or widget.
 */
public interface StoryListener {
    void onCallback(HashMap<String, String> data);
}
