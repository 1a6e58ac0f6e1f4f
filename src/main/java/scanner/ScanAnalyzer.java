/*
 * Forwards every CameraX analysis frame to the given ScanActivity's processCameraFrame. analyze
 * neither reads nor closes the ImageProxy, so that duty falls to the activity.
 */
package scanner;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.telrarix.deliveryapp.ScannerActivity.ScanActivity;

public final class ScanAnalyzer implements ImageAnalysis.Analyzer {
    public final ScanActivity activity;

    public ScanAnalyzer(ScanActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override
    public final void analyze(ImageProxy image) {
        activity.processCameraFrame(image);
    }
}
