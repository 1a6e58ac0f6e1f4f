package app.io;

import java.io.InputStream;

/**
 * Subclasses report bytes through countBytes; the running total is a long.
 */
public abstract class CountingInputStream extends InputStream {

    private long count;

    protected void countByte(final int data) {
        countBytes(data == -1 ? -1 : 1);
    }

    protected void countBytes(final long numBytes) {
        // -1 marks the end of the stream and is not counted
        if (numBytes != -1) {
            count += numBytes;
        }
    }

}
