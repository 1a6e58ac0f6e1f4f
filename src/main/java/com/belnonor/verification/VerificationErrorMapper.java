/*
 * Maps a failed HTTP response to a VerificationError. fromResponse first maps the API's own error
 * code. Only when that code has no mapping does it fall back to a mapping from the HTTP status.
 */
package com.belnonor.verification;

import com.belnonor.verification.api.response.ErrorResponse;

class VerificationErrorMapper {

    /**
     * Errors built here carry an empty detail string. Statuses other than 400, 401 and 500, such
     * as 404 or 503, become 811.
     */
    private static VerificationError fromHttpStatus(int httpStatusCode) {
        switch (httpStatusCode) {
            case 400:
                return new VerificationError(
                        818,
                        "There was an issue making request to the server. Please contact Acme",
                        ""
                );
            case 401:
                return new VerificationError(
                        805,
                        "Auth failure error",
                        ""
                );
            case 500:
                return new VerificationError(
                        500,
                        "Server error occured. Please report this",
                        ""
                );
            default:
                return new VerificationError(
                        811,
                        "Unknown error occured. Please report this",
                        ""
                );
        }
    }

    /**
     * errorResponse must be non-null. API code 1003 with HTTP 400 gives 1017 with the API's
     * message, while an unmapped API code with HTTP 401 falls back to 805.
     */
    protected static VerificationError fromResponse(int httpStatusCode, ErrorResponse errorResponse) {
        VerificationError mappedError = fromErrorCode(errorResponse.getCode(), errorResponse.getMessage(), errorResponse.getError());
        if (mappedError == null) {
            return fromHttpStatus(httpStatusCode);
        }

        return mappedError;
    }

    // Returns null for codes that have no specific mapping.
    private static VerificationError fromErrorCode(int errorCode, String errorMessage, String error) {
        // Several API codes collapse into one: 1003, 1017 and 127 become 1017; 1016 and 126 become
        // 1016; 1030 and 1031 become 1030. Some are renumbered: 1000 becomes 1031, 1010 becomes
        // 805 (the same code a 401 status yields), and 125 becomes 819. The rest keep their
        // number.
        switch (errorCode) {
            case 1000: return new VerificationError(1031, errorMessage, error);

            case 115: return new VerificationError(115, errorMessage, error);
            case 116: return new VerificationError(116, errorMessage, error);

            case 1003:
            case 1017:
            case 127:
                return new VerificationError(1017, errorMessage, error);

            case 1016:
            case 126:
                return new VerificationError(1016, errorMessage, error);

            case 1009:
                return new VerificationError(1009, errorMessage, error);

            case 1010:
                return new VerificationError(805, errorMessage, error);

            case 125:
                return new VerificationError(819, errorMessage, error);

            case 1030:
            case 1031:
                return new VerificationError(1030, errorMessage, error);

            case 1210:
                return new VerificationError(1210, errorMessage, error);
            case 1211:
                return new VerificationError(1211, errorMessage, error);
            default: return null;
        }
    }
}
