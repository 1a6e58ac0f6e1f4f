package codec.rangecoder;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.CorruptedInputException;

public final class RangeDecoderFromStream extends RangeDecoderBase {

    private final DataInputStream stream;

    /**
     * Creates a new instance of RangeDecoderFromStream that decodes input from the given input stream.
     *
     */
    public RangeDecoderFromStream(InputStream inputStream) throws IOException {
        this.stream = new DataInputStream(inputStream);
        // This is the same five-byte header as the buffered decoder: a zero byte, then the initial
        // code.
        if (stream.readUnsignedByte() != 0) {
            throw new CorruptedInputException();
        }
        this.code = stream.readInt();
        // -1 is 0xFFFFFFFF, the full unsigned 32-bit range.
        this.range = -1;
    }

    @Override
    public void normalize() throws IOException {
        if ((range & 0xFF000000) == 0) {
            code = (code << 8) | stream.readUnsignedByte();
            range <<= 8;
        }
    }

    /**
     * Returns true if the decoded code is zero.
     *
     */
    public boolean isFinished() {
        // Only code is checked here; unlike the buffered decoder, this class cannot tell whether
        // input remains.
        return (code == 0);
    }
}
