/*
 * Decides whether an incoming caller number matches one of the expected hashes held in FlowConfig.
 * The trailing digits of the number are appended to the verification id, hashed with SHA-256 and
 * hex-encoded. The result is then compared with each option.
 */
package com.belnonor.verification;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IncomingNumberValidator {
    private FlowConfig config;

    public IncomingNumberValidator(FlowConfig config) {
        this.config = config;
    }

    /**
     * Returns the empty string when the number is shorter than count, so the hash then covers the
     * verification id alone.
     */
    private static String lastDigits(String number, int count) {
        if (number.length() < count) {
            return "";
        }
        return number.substring(number.length() - count);
    }

    // Hashes the verification id with the trailing digits of the caller and compares against the expected hashes.
    public boolean isIncomingNumberValid(String incomingNumber) {
        if (incomingNumber == null) {
            return false;
        }

        try {
            // The count of trailing digits comes from config.getMaxAttempts(); with 6 and
            // "+919876543210", the digits are "543210".
            String callerDigits = lastDigits(incomingNumber, config.getMaxAttempts());
            String hashInput = config.getVerificationId() + callerDigits;

            byte[] bytes = MessageDigest.getInstance("SHA-256").digest(hashInput.getBytes("UTF-8"));

            StringBuilder hexString = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 255 turns the signed byte into 0..255, and single-digit values get
                // a leading zero (10 gives "0a"), so the string is always 64 lowercase hex
                // characters.
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            String hashedCallerId = hexString.toString();
            for (String option : config.getOptions()) {
                // equals is case-sensitive, so options must be lowercase hex to match; numbers of
                // two characters or fewer never match.
                if (option.equals(hashedCallerId) && incomingNumber.length() > 2) {
                    Log.d("nOTP/1.7.0", "Hashes matched: " + hashedCallerId + " - " + option);
                    return true;
                }
            }
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // Failures are logged and fall through to return false.
            Log.e("nOTP/1.7.0", "isIncomingNumberValid: Error " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
}
