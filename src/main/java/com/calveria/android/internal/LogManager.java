package com.calveria.android.internal;

import android.util.Log;

import java.util.Arrays;

/** The SDK's log at a level: nothing at {@link #NONE}, errors from {@link #ERROR}, all from {@link #DEBUG}. */
public final class LogManager {
    public static final int NONE = 0;
    public static final int ERROR = 1;
    public static final int DEBUG = 2;
    private static final String TAG = "Shield";

    private final int level;

    public LogManager(int level) {
        this.level = level;
    }

    public static LogManager forLevel(int level) {
        return new LogManager(level);
    }

    public void log(String message) {
        debug(message);
    }

    public void debug(String message, Object... args) {
        if (level >= DEBUG) {
            Log.d(TAG, text(message, args));
        }
    }

    public void error(Throwable t, String message, Object... args) {
        if (level >= ERROR) {
            Log.e(TAG, text(message, args), t);
        }
    }

    public void logError(Throwable t, String message, Object... args) {
        error(t, message, args);
    }

    static String text(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : message + " " + Arrays.toString(args);
    }
}
