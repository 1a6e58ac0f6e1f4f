package com.telrarix.deliveryapp.barcodescanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view laid over the camera preview that draws graphics given in the coordinates of the
 * upright camera image. The image is scaled to fill the view, centred, as the preview shows it,
 * and mirrored for a front lens.
 */
public class GraphicOverlay extends View {
    private final Object lock = new Object();
    private final List<Graphic> graphics = new ArrayList<>();
    private final Matrix transformationMatrix = new Matrix();
    private int imageWidth;
    private int imageHeight;
    private float scaleFactor = 1.0f;
    private float offsetX;
    private float offsetY;
    private boolean isImageFlipped;
    private boolean needUpdateTransformation = true;

    /** Something drawn on the overlay. */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Maps an x of the image to the view. */
        public float translateX(float x) {
            float viewX = x * overlay.scaleFactor - overlay.offsetX;
            return overlay.isImageFlipped ? overlay.getWidth() - viewX : viewX;
        }

        /** Maps a y of the image to the view. */
        public float translateY(float y) {
            return y * overlay.scaleFactor - overlay.offsetY;
        }

        /** Maps the image onto the view, for drawing whole bitmaps. */
        public Matrix getTransformationMatrix() {
            return overlay.transformationMatrix;
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                needUpdateTransformation = true);
    }

    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(Graphic graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Sets the size of the upright image that the graphics' coordinates refer to, and whether it
     * is mirrored.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        synchronized (lock) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isImageFlipped = isFlipped;
            needUpdateTransformation = true;
        }
        postInvalidate();
    }

    private void updateTransformationIfNeeded() {
        if (!needUpdateTransformation || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        scaleFactor = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        offsetX = (imageWidth * scaleFactor - getWidth()) / 2;
        offsetY = (imageHeight * scaleFactor - getHeight()) / 2;
        transformationMatrix.reset();
        transformationMatrix.setScale(scaleFactor, scaleFactor);
        transformationMatrix.postTranslate(-offsetX, -offsetY);
        if (isImageFlipped) {
            transformationMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        }
        needUpdateTransformation = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            updateTransformationIfNeeded();
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
