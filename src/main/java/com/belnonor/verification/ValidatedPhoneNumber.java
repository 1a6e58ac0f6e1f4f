package com.belnonor.verification;

import android.util.Log;

public class ValidatedPhoneNumber {
    private oj.m_2 phoneNumber;

    private ValidatedPhoneNumber(oj.m_2 phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    protected static ValidatedPhoneNumber parse(String phoneNumber) throws com.belnonor.verification.exceptions.InvalidPhoneNumberException {
        final String INVALID_NUMBER = "Invalid Phone number";

        if (phoneNumber.length() < 5 || (phoneNumber.charAt(0) == '+' && phoneNumber.charAt(1) != '0' && phoneNumber.indexOf(' ') == -1)) {
            oj.h_2 phoneUtil = oj.h_2.j();

            oj.m_2 parsedNumber = null;
            try {
                parsedNumber = phoneUtil.G(phoneNumber, "IN");
            } catch (oj.g_2 e) {
                Log.d("nOTP/1.7.0", "isE164: error : " + e.getMessage());
                throw new com.belnonor.verification.exceptions.InvalidPhoneNumberException(INVALID_NUMBER);
            }
            boolean isValid = phoneUtil.u(parsedNumber);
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
        return "+" + String.valueOf(this.phoneNumber.c()) + String.valueOf(this.phoneNumber.g());
    }
}
