/*
 * Receives the Bitmap from a screenshot; ViewHelper passes null on failure.
 */
package app.media;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
