package com.calveria.android.logging;

import com.calveria.android.Shield;
import com.calveria.android.internal.LogManager;

/** The SDK's error log under a tag, at the level of {@link Shield#LOG_LEVEL}. */
public final class ErrorLogger {
    private static final ErrorLogger DEFAULT = new ErrorLogger("Shield");

    private final String tag;

    private ErrorLogger(String tag) {
        this.tag = tag;
    }

    public static ErrorLogger getInstance() {
        return DEFAULT;
    }

    public static ErrorLogger getDefault() {
        return DEFAULT;
    }

    public static ErrorLogger shared() {
        return DEFAULT;
    }

    public static ErrorLogger getInstance(String tag) {
        return new ErrorLogger(tag);
    }

    public static ErrorLogger forTag(String tag) {
        return getInstance(tag);
    }

    public void log(Throwable t) {
        error(t, tag);
    }

    public void log(String message, Object... args) {
        LogManager.forLevel(Shield.LOG_LEVEL).debug(tag + ": " + message, args);
    }

    public void debug(String message, Object... args) {
        log(message, args);
    }

    public void logException(Throwable t) {
        log(t);
    }

    public void report(Throwable t) {
        log(t);
    }

    public void error(Throwable t) {
        log(t);
    }

    public void error(Throwable t, String message, Object... args) {
        LogManager.forLevel(Shield.LOG_LEVEL).error(t, tag + ": " + message, args);
    }

    public void logError(Throwable t, String message, Object... args) {
        error(t, message, args);
    }
}
