/*
 * Captures an activity's screen and hands the resulting Bitmap to a callback.
 */
package app.media;

import android.app.Activity;

public interface ScreenshotTaker {
    void takeScreenshot(Activity data, BitmapCallback callback);
}
