package co.belrabex.hypersnapsdk.service.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;

/*
 * Decodes QR codes from image data or a bitmap.
 * setup must be called before decoding.
 */
public class QrCodeScanner {

    public static final String logTag = "co.belrabex.hypersnapsdk.service.qr.c";
    private BarcodeDetector detector;

    /**
     * Must be called before decoding.
     * @param context: context used to build the detector.
     * @param qrDecodeType: barcode formats the detector should recognise.
     */
    public void setup(Context context, int qrDecodeType) throws NoClassDefFoundError {
        // With a null context the detector is left as it was, null on first use.
        if (context != null) {
            // Calling setup again releases and replaces any earlier detector.
            if (detector != null) {
                detector.release();
            }
            detector = new BarcodeDetector.Builder(context)
                    .setBarcodeFormats(qrDecodeType)
                    .build();
        } else {
            Log.e(logTag, "context is null");
        }
    }

    /**
     * This decodes the qr code using BarcodeDetector by passing bitmap.
     * @param bitmap: Bitmap to decode.
     * @return <String>: Returns string decoded. Else returns empty string.
     */
    public String decodeBitmap(Bitmap bitmap) throws NoClassDefFoundError {
        // Without a detector this returns "", so "" means either no setup or no code found.
        if (detector != null) {
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<Barcode> barcodeSparseArray = detector.detect(frame);
            if (barcodeSparseArray.size() != 0) {
                // Only the first entry is returned when several barcodes are detected.
                Barcode code = barcodeSparseArray.valueAt(0);
                return code.rawValue;
            }
        }
        return "";
    }

    /**
     * This decodes the qr code using BarcodeDetector by passing byte[] image data.
     * @param image: Bytes to get image from associated with the frame.
     * @param width: Width of the image.
     * @param height: Height of the Image
     * @return: <String>: Returns the decoded qr value for the image frame bytes, else an empty string.
     */
    public String decodeImageData(byte[] image, int width, int height) {
        // The bytes must be an NV21 image of width by height. ByteBuffer.wrap shares the array
        // rather than copying it.
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(image), width, height, ImageFormat.NV21).build();
        // setup must have built the detector first; it is not checked here.
        SparseArray<Barcode> barcodeSparseArray = detector.detect(frame);
        if (barcodeSparseArray.size() != 0) {
            Barcode code = barcodeSparseArray.valueAt(0);
            return code.rawValue;
        }
        return "";
    }
}
