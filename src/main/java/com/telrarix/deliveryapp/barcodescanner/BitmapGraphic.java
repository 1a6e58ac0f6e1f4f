/*
 * Draws one bitmap on the overlay canvas, placed by the overlay's transformation matrix, with no
 * Paint.
 */
package com.telrarix.deliveryapp.barcodescanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapGraphic extends GraphicOverlay.Graphic {
  private final Bitmap bitmap;

  public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
    super(overlay);
    this.bitmap = bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawBitmap(bitmap, getTransformationMatrix(), null);
  }
}
