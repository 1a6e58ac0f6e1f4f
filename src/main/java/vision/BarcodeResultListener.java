package vision;

import androidx.annotation.NonNull;

import barcode.BarcodeResult;

/**
 * Told of each code that a frame processor reads.
 */
public interface BarcodeResultListener {
    void onBarcodeDetected(@NonNull BarcodeResult result);
}
