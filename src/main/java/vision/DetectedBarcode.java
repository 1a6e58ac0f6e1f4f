package vision;

import android.graphics.Rect;

/**
 * A code found in a frame: its value and where it lies in the upright frame.
 */
public class DetectedBarcode {
    private final String rawValue;
    private final Rect boundingBox;

    public DetectedBarcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
