package codec.rangecoder;

import java.io.DataInputStream;
import java.io.IOException;

import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.CorruptedInputException;

public final class RangeDecoderFromBuffer extends RangeDecoderBase {

    private final byte[] buffer;
    private int bufferPos;

    /**
     * Initializes a new instance of RangeDecoderFromBuffer.
     *
     * @param inSize     The size of the input being decoded.
     * @param byteSource The source the buffer is obtained from.
     */
    public RangeDecoderFromBuffer(int inSize, ArrayCache byteSource) {
        // The first five input bytes are consumed by init's header read, so the buffer needs room
        // for inSize - 5 bytes only.
        buffer = byteSource.getByteArray(inSize - 5, false);
        // The buffer starts empty: any normalize before init runs past the end and throws CorruptedInputException.
        this.bufferPos = buffer.length;
    }

    @Override
    public void normalize() throws IOException {
        if ((range & 0xFF000000) == 0) {
            try {
                code = (code << 8) | (buffer[bufferPos++] & 0xFF);
                range <<= 8;
            } catch (ArrayIndexOutOfBoundsException e) {
                // Running past the end of the buffered input is reported as CorruptedInputException rather than as an
                // index error.
                throw new CorruptedInputException();
            }
        }
    }

    /**
     * @return Whether the decoding process is finished or not.
     */
    public boolean isFinished() {
        return (bufferPos == buffer.length) && (code == 0);
    }

    /**
     * Initializes the decoding process.
     *
     * @param inStream The input stream containing the input being decoded.
     * @param inSize   The size of the input being decoded.
     */
    public void init(DataInputStream inStream, int inSize) throws IOException {
        // The five header bytes are a byte that must be zero followed by the 32-bit initial code.
        if (inSize < 5) {
            throw new CorruptedInputException();
        }
        if (inStream.readUnsignedByte() != 0) {
            throw new CorruptedInputException();
        }
        code = inStream.readInt();
        range = -1;
        inSize -= 5;
        // Data fills the tail of the buffer, so bufferPos == buffer.length always marks the end of
        // input, whatever the buffer's size.
        bufferPos = buffer.length - inSize;
        inStream.readFully(buffer, bufferPos, inSize);
    }

    public void release(ArrayCache byteSource) {
        byteSource.putArray(buffer);
    }
}
