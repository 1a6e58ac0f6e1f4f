package barcode;

/**
 * A code read from a camera frame, as handed to the scan screen.
 */
public class BarcodeResult {
    private final String value;

    public BarcodeResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
