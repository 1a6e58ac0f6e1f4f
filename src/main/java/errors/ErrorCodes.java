/*
 * Maps integer result codes to fixed names through a table built once in the static block and then
 * made unmodifiable; messageFor looks a code up and falls back to a generated text when the code
 * has no entry.
 */
package errors;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ErrorCodes {
    private static final int LEVEL0_ERROR = 0;
    private static final int LEVEL1_ERROR = 10000;
    private static final int LEVEL2_ERROR = 100;
    private static final Map<Integer, String> MESSAGES;
    static {
        final Map<Integer, String> aMap = new HashMap<>();
        aMap.put(LEVEL0_ERROR,"SUCCESS");
        aMap.put(LEVEL1_ERROR ,"INTERNAL_ERROR");
        // The key is 10000 + 100, which gives 10100.
        aMap.put(LEVEL1_ERROR+LEVEL2_ERROR,"SCAN_RESULT_ERROR");
        aMap.put(11000,"LOCATION_CLOUD_ERROR");
        MESSAGES = Collections.unmodifiableMap(aMap);
    }
    public static String messageFor(int code) {
        String message = MESSAGES.get(code);
        if (message == null) {
            // For example, code 42 yields "unknown error code:42".
            return "unknown error code:" + code;
        }
        return message;
    }

}
