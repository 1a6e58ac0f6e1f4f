package co.belrabex.hypersnapsdk.utils;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Turns the text of an identity QR code into JSON that Gson reads into AadhaarQrResponse.
 */
public class QrDataUtils {

    /** Byte that separates the fields of a numeric (secure) QR payload. */
    private static final int SEPARATOR = 255;

    /** Field names of the secure QR's text fields, in the order they are stored. */
    private static final String[] NUMERIC_FIELDS = {"referenceId", "name", "dob", "gender", "co",
            "dist", "lm", "house", "loc", "pc", "po", "state", "street", "subdist", "vtc"};

    /**
     * A numeric QR is a decimal number whose bytes are GZIP data: an optional version field ("V2"),
     * the email/mobile indicator, then the text fields, each ended by byte 255, then the photo and
     * signature, which are not read here.
     */
    public static String decodeNumericQr(String decodedText) throws JSONException, IOException {
        byte[] compressed = new BigInteger(decodedText).toByteArray();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
        }
        byte[] bytes = data.toByteArray();
        JSONObject fields = new JSONObject();
        int start = 0;
        int index = -1;
        for (int i = 0; i < bytes.length && index < NUMERIC_FIELDS.length; i++) {
            if ((bytes[i] & 0xFF) != SEPARATOR) {
                continue;
            }
            String value = new String(bytes, start, i - start, StandardCharsets.ISO_8859_1);
            start = i + 1;
            if (index == -1 && value.startsWith("V")) {
                continue; // the version field comes before the indicator
            }
            if (index >= 0) {
                fields.put(NUMERIC_FIELDS[index], value);
            }
            index++;
        }
        if (index < 1) {
            throw new IOException("no fields in numeric QR data");
        }
        return fields.toString();
    }

    /**
     * A text QR is an XML element whose attributes hold the details; it becomes
     * {"&lt;element name&gt;": {attributes}}.
     */
    public static String decodeTextQr(String decodedText) throws JSONException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(decodedText));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    throw new IOException("no element in text QR data");
                }
            }
            JSONObject attributes = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            return new JSONObject().put(parser.getName(), attributes).toString();
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }
}
