package com.calveria.android.internal;

import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import com.calveria.android.base.BaseProfile;

public final class DeviceProfile extends BaseProfile {
    public DeviceProfile() {
        // the generated value is discarded
        UUID.randomUUID().toString().replaceAll(decode(""), decode(""));
    }

    private final String sessionId = UUID.randomUUID().toString().replaceAll(decode(""), decode(""));
    private final String installId = UUID.randomUUID().toString().replaceAll(decode(""), decode(""));

    public final JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            js.put(decode(""), decode(""));
            js.put(decode(""), String.valueOf(System.currentTimeMillis() / 1000L));
            js.put(decode(""), sessionId);
            js.put(decode(""), decode(""));
            JSONObject sub = new JSONObject();
            sub.put(decode(""), installId);
            sub.put(decode(""), new Random().nextInt(120));
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            sub.put(decode(""), new Random().nextBoolean());
            js.put(decode(""), sub);
        } catch (Exception e) {
        }
        return js;
    }

    public static String decode(String encoded) {
        int xorVal = 0x2046;
        StringBuilder decoded = new StringBuilder();
        for (int index = 0; index < encoded.length(); index++) {
            // step a 16-bit LFSR and use its state as the key
            char bit = (char) ((xorVal ^ xorVal >> 2 ^ xorVal >> 3 ^ xorVal >> 5) & 1);
            xorVal = (char) (xorVal >> 1 | bit << 15);
            char obfChar = encoded.charAt(index);
            char decodedChar = (char) ((obfChar) ^ xorVal);
            decoded.append(decodedChar);
        }
        return decoded.toString();
    }
}
