package com.telrarix.deliveryapp.barcodescanner;

import android.content.Context;
import android.graphics.Rect;

import androidx.camera.core.ImageProxy;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;

import barcode.BarcodeResult;
import processing.ProcessorException;
import vision.BarcodeResultListener;
import vision.DetectedBarcode;
import vision.FrameProcessor;

/**
 * Reads barcodes and QR codes from the luminance plane of each camera frame, turned upright by
 * the frame's rotation. A code found is outlined on the overlay and handed to the listener.
 */
public class BarcodeImageProcessor implements FrameProcessor {
    private final BarcodeResultListener listener;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean stopped;

    public BarcodeImageProcessor(Context context, BarcodeResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void process(ImageProxy image, GraphicOverlay graphicOverlay) throws ProcessorException {
        try {
            if (stopped) {
                return;
            }
            int rotation = image.getImageInfo().getRotationDegrees();
            boolean turned = rotation == 90 || rotation == 270;
            int width = turned ? image.getHeight() : image.getWidth();
            int height = turned ? image.getWidth() : image.getHeight();
            byte[] luminance = upright(image.getPlanes()[0], image.getWidth(), image.getHeight(), rotation);
            graphicOverlay.clear();
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false))));
            DetectedBarcode barcode = new DetectedBarcode(result.getText(), bounds(result.getResultPoints()));
            graphicOverlay.add(new BarcodeBoundsGraphic(graphicOverlay, barcode));
            listener.onBarcodeDetected(new BarcodeResult(barcode.getRawValue()));
        } catch (NotFoundException e) {
            // No code in this frame.
        } catch (ReaderException e) {
            throw new ProcessorException("Code in frame could not be read", e);
        } finally {
            reader.reset();
            image.close();
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }

    /** Copies the Y plane into an upright, unpadded array. */
    private static byte[] upright(ImageProxy.PlaneProxy plane, int width, int height, int rotation) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = buffer.get(y * rowStride + x * pixelStride);
                switch (rotation) {
                    case 90:
                        out[x * height + (height - 1 - y)] = value;
                        break;
                    case 180:
                        out[(height - 1 - y) * width + (width - 1 - x)] = value;
                        break;
                    case 270:
                        out[(width - 1 - x) * height + y] = value;
                        break;
                    default:
                        out[y * width + x] = value;
                }
            }
        }
        return out;
    }

    private static Rect bounds(ResultPoint[] points) {
        Rect box = null;
        for (ResultPoint point : points) {
            int x = (int) point.getX();
            int y = (int) point.getY();
            if (box == null) {
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        return box != null ? box : new Rect();
    }
}
