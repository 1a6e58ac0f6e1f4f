/*
 * Converts scanned QR text to an AadhaarQrResponse by picking a QrDataUtils decoder and letting
 * Gson map its output, unwrapping AadhaarQrData for non-numeric text.
 */
package co.belrabex.hypersnapsdk.service.qr;

import co.belrabex.hypersnapsdk.objects.AadhaarQrResponse;
import co.belrabex.hypersnapsdk.utils.QrDataUtils;

import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONException;

/**
 * Converts decoded QR text into an AadhaarQrResponse.
 */
public class QrResponseParser {

    public QrResponseParser() {}

    /**
     * Empty text matches \\d* and takes the numeric branch; null text throws NullPointerException.
     */
    public AadhaarQrResponse parse(String decodedText) throws JSONException, IOException {
        Gson gson = new Gson();
        // Digit-only text and other text are converted differently before parsing.
        if (decodedText.matches("\\d*")) {
            return gson.fromJson(
                    QrDataUtils.decodeNumericQr(decodedText),
                    AadhaarQrResponse.class);
        } else {
            // The wrapper lets any of its three key names hold the response.
            return gson.fromJson(
                    QrDataUtils.decodeTextQr(decodedText),
                    AadhaarQrData.class).aadhaarQRResponse;
        }
    }

}
