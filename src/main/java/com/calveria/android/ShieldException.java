package com.calveria.android;

import java.io.IOException;

/** A failed SDK call: an HTTP error answer, a network failure, or anything unexpected on the way. */
public final class ShieldException extends RuntimeException {

    public enum Kind { HTTP, NETWORK, UNEXPECTED }

    public final int code;
    public final String message;
    public final String body;
    public final Kind kind;

    private ShieldException(Kind kind, int code, String message, String body, Throwable cause) {
        super(message, cause);
        this.kind = kind;
        this.code = code;
        this.message = message;
        this.body = body;
    }

    public static ShieldException httpError(String name, int code, String message, String body) {
        return new ShieldException(Kind.HTTP, code, name + ": " + message, body, null);
    }

    public static ShieldException networkError(IOException e) {
        return new ShieldException(Kind.NETWORK, -1, String.valueOf(e), null, e);
    }

    public static ShieldException unexpectedError(Throwable t) {
        return new ShieldException(Kind.UNEXPECTED, -2, String.valueOf(t), null, t);
    }
}
