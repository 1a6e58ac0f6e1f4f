/*
 * Writes Android log lines whose tag is prefixed with a fixed string, and can mask part of a
 * message before writing it. Each public method drops null or empty messages first, then buildTag
 * shapes the tag and buildMessage shapes the text. Only logErrorMasked can ask for masking, which
 * goes through maskSensitive.
 */
package logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecureLog {
    private static final String ERROR_CODE = "SecurityComp10200303";
    /**
     * Matches one character that is a digit, an ASCII letter, '|', or a CJK ideograph in
     * U+4E00–U+9FA5; each character is tested on its own.
     */
    private static final Pattern pattern = Pattern.compile("[0-9]*[a-z|A-Z]*[\u4E00-\u9FA5]*");

    private static String maskSensitive(String sensitive) {
        if (TextUtils.isEmpty(sensitive)) {
            return sensitive;
        }
        int length = sensitive.length();
        if (1 == length) {
            // 只有一个字符的话，直接返回 '*'
            return String.valueOf('*');
        }
        StringBuilder builder = new StringBuilder(length);
        char temp;
        // Counts matched characters from 1, and every even-numbered match becomes '*'. Unmatched
        // characters are copied as they are and do not advance the count, so "ab-cd" becomes
        // "a*-c*".
        int index = 1;
        for (int i = 0; i < length; i++) {
            temp = sensitive.charAt(i);
            Matcher matcher = pattern.matcher(String.valueOf(temp));
            if (matcher.matches()) {
                if (index % 2 == 0) {
                    temp = '*';
                }
                index++;
            }
            builder.append(temp);
        }
        return builder.toString();
    }

    private static String buildMessage(String message, boolean isSensitive) {
        StringBuilder builder = new StringBuilder(512);
        if (TextUtils.isEmpty(message))
            return builder.toString();
        if (isSensitive) {
            builder.append(maskSensitive(message));
        } else {
            builder.append(message);
        }
        return builder.toString();
    }

    public static void logError(String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(buildTag(tag), buildMessage(message, false));
    }

    public static void logErrorMasked(String tag, String message, boolean isSensitive) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Log.e(buildTag(tag), buildMessage(message, isSensitive));
    }

    private static String buildTag(String tag) {
        // A tag "scan" becomes ERROR_CODE followed by ": scan".
        return ERROR_CODE + ": " + tag;
    }

    public static void logInfo(String error_parser, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Log.i(buildTag(error_parser), buildMessage(message, false));
    }
}
