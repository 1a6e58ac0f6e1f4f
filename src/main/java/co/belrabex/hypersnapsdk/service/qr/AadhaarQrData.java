/*
 * Wrapper that Gson fills from parsed QR JSON, exposing one response object.
 */
package co.belrabex.hypersnapsdk.service.qr;

import co.belrabex.hypersnapsdk.objects.AadhaarQrResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class AadhaarQrData implements Serializable {
    /**
     * Filled from PrintLetterBarcodeData, or from QDB or QDA when one of those appears instead.
     */
    @SerializedName(alternate = {"QDB", "QDA"}, value = "PrintLetterBarcodeData")
    AadhaarQrResponse aadhaarQRResponse;
}
