package vision;

import androidx.camera.core.ImageProxy;

import com.telrarix.deliveryapp.barcodescanner.GraphicOverlay;

import processing.ProcessorException;

/**
 * Reads the camera frames of an analysis use case and draws what it finds on the overlay.
 */
public interface FrameProcessor {
    /** Processes one frame and closes it. */
    void process(ImageProxy image, GraphicOverlay graphicOverlay) throws ProcessorException;

    /** Stops processing; later frames are only closed. */
    void stop();
}
