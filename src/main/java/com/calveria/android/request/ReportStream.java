/*
 * Base for closeable wrappers around an HttpURLConnection and its input and output streams;
 * closing the wrapper disconnects the connection.
 */
package com.calveria.android.request;

import com.calveria.android.logging.ErrorLogger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

abstract class ReportStream implements Closeable {
    final HttpURLConnection connection;
    final InputStream input;
    final OutputStream output;

    ReportStream(HttpURLConnection connection, InputStream input, OutputStream output) throws IOException {
        // Logging the content and URL is best-effort: any exception, including one from a null
        // connection, is swallowed before the null check below throws IllegalArgumentException.
        try {
            ErrorLogger.getInstance().log(connection.getContent().toString());
            ErrorLogger.getInstance().log(connection.getURL().toString());

        } catch (Exception exep) {}
        if (connection == null) {
            throw new IllegalArgumentException((decode("")));
        }
        this.connection = connection;
        this.input = input;
        this.output = output;
    }

    @Override
    public void close() throws IOException {
        // Only disconnect is called here; this method does not close input or output.
        this.connection.disconnect();
    }

    // XORs every character of an obfuscated constant with a fixed key.
    public static String decode(String s) {
        StringBuilder r = new StringBuilder();
        for (int i = 0; i < s.length(); i++) { r.append((char) (s.charAt(i) ^ 53523)); }
        return r.toString();
    }
}
