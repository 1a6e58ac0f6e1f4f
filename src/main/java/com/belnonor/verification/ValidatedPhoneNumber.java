/*
 * Checks a phone number string and keeps the libphonenumber result, which toString renders as "+"
 * followed by the country code and national number.
 */
package com.belnonor.verification;

import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class ValidatedPhoneNumber {
    private Phonenumber.PhoneNumber phoneNumber;

    private ValidatedPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    protected static ValidatedPhoneNumber parse(String phoneNumber) throws com.belnonor.verification.exceptions.InvalidPhoneNumberException {
        final String INVALID_NUMBER = "Invalid Phone number";

        // Only strings shorter than 5 characters, or ones that start with '+', have a non-zero
        // second character and contain no space, reach the parser. "+919876543210" passes, while
        // "9876543210" and "+91 98765 43210" are rejected without parsing. The length test comes
        // first, so charAt(1) is only read for strings of 5 or more characters.
        if (phoneNumber.length() < 5 || (phoneNumber.charAt(0) == '+' && phoneNumber.charAt(1) != '0' && phoneNumber.indexOf(' ') == -1)) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            Phonenumber.PhoneNumber parsedNumber = null;
            try {
                // IN is the default region, applied only to numbers without a leading '+'.
                parsedNumber = phoneUtil.parse(phoneNumber, "IN");
            } catch (NumberParseException e) {
                Log.d("nOTP/1.7.0", "isE164: error : " + e.getMessage());
                throw new com.belnonor.verification.exceptions.InvalidPhoneNumberException(INVALID_NUMBER);
            }
            // A number can parse but still fail libphonenumber's validity check, for example when
            // its length is wrong for its country.
            boolean isValid = phoneUtil.isValidNumber(parsedNumber);
            if (isValid) {
                return new ValidatedPhoneNumber(parsedNumber);
            } else {
                throw new com.belnonor.verification.exceptions.InvalidPhoneNumberException(INVALID_NUMBER);
            }

        } else {
            throw new com.belnonor.verification.exceptions.InvalidPhoneNumberException(INVALID_NUMBER);
        }
    }

    @Override
    public String toString() {
        return "+" + String.valueOf(this.phoneNumber.getCountryCode()) + String.valueOf(this.phoneNumber.getNationalNumber());
    }
}
