package app.story2;

import android.graphics.RectF;

/**
 * Plain holder; every field is null until a caller assigns it.
 */
public class ElementSnapshot {
    // Bounding box
    public RectF bounds;
    // Timestamp of the snapshot
    public Long timestamp;
    public String elementName;
}
