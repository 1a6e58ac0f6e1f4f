/*
 * Receives an element's rectangles, or null when it is missing or hidden.
 */
package app.media;

import app.story2.RectPair;

public interface RectCallback {
    void onRect(RectPair rectF);
}
