/*
 * Outlines one detected barcode on the overlay with a green stroked rectangle four pixels wide,
 * converting the bounding box from image coordinates to view coordinates before drawing.
 */
package com.telrarix.deliveryapp.barcodescanner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import vision.DetectedBarcode;

public class BarcodeBoundsGraphic extends GraphicOverlay.Graphic {
  private final Paint paint;
  private final DetectedBarcode barcode;

  BarcodeBoundsGraphic(GraphicOverlay overlay, DetectedBarcode barcode) {
    super(overlay);

    this.barcode = barcode;

    paint = new Paint();
    paint.setColor(Color.GREEN);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4.0f);
  }

  @Override
  public void draw(Canvas canvas) {
    // A null barcode is accepted by the constructor and only fails here, when drawn.
    if (barcode == null) {
      throw new IllegalStateException("Attempting to draw a null barcode.");
    }

    // Each edge is mapped on its own, left and right through translateX and top and bottom through
    // translateY.
    RectF rect = new RectF(barcode.getBoundingBox());
    rect.left = translateX(rect.left);
    rect.top = translateY(rect.top);
    rect.right = translateX(rect.right);
    rect.bottom = translateY(rect.bottom);
    canvas.drawRect(rect, paint);
  }
}
