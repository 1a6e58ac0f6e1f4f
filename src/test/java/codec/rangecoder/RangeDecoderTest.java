package codec.rangecoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.tukaani.xz.ArrayCache;
import org.tukaani.xz.CorruptedInputException;
import org.tukaani.xz.rangecoder.RangeCoder;
import org.tukaani.xz.rangecoder.RangeEncoderToStream;

public class RangeDecoderTest {

    private static final int ROUNDS = 200;

    /** Symbol i of each kind: a bit, an 8-leaf tree symbol, a 16-leaf reverse tree symbol and 13 direct bits. */
    private static int[] symbols(int i) {
        return new int[] {(i * 5 / 3) & 1, (i * 3) % 8, (i * 11) % 16, (i * 1237) & 0x1FFF};
    }

    /** Data range-coded by xz's own encoder decodes back, from a buffer and from a stream. */
    @Test
    public void decodesWhatXzEncodes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        RangeEncoderToStream encoder = new RangeEncoderToStream(out);
        short[][] probs = {new short[4], new short[8], new short[16]};
        for (short[] p : probs) RangeCoder.initProbs(p);
        for (int i = 0; i < ROUNDS; i++) {
            int[] s = symbols(i);
            encoder.encodeBit(probs[0], i % 4, s[0]);
            encoder.encodeBitTree(probs[1], s[1]);
            encoder.encodeReverseBitTree(probs[2], s[2]);
            encoder.encodeDirectBits(s[3], 13);
        }
        encoder.finish();
        byte[] data = out.toByteArray();

        RangeDecoderFromBuffer buffered = new RangeDecoderFromBuffer(data.length + 10, ArrayCache.getDummyCache());
        buffered.init(new DataInputStream(new ByteArrayInputStream(data)), data.length);
        decodeAll(buffered);
        buffered.normalize(); // as xz does after the last symbol, so that the end can be seen
        assertTrue(buffered.isFinished());

        RangeDecoderFromStream streamed = new RangeDecoderFromStream(new ByteArrayInputStream(data));
        decodeAll(streamed);
        streamed.normalize();
        assertTrue(streamed.isFinished());
    }

    private static void decodeAll(RangeDecoderBase decoder) throws IOException {
        short[][] probs = {new short[4], new short[8], new short[16]};
        for (short[] p : probs) RangeCoderBase.initProbabilities(p);
        for (int i = 0; i < ROUNDS; i++) {
            int[] got = {decoder.decodeBit(probs[0], i % 4), decoder.decodeBitTree(probs[1]),
                    decoder.decodeReverseBitTree(probs[2]), decoder.decodeDirectBits(13)};
            assertArrayEquals("round " + i, symbols(i), got);
        }
    }

    /** A header whose first byte is not zero, a short header, and input that runs out are corrupt input. */
    @Test
    public void reportsCorruptInput() throws IOException {
        byte[] badHeader = {1, 0, 0, 0, 0, 0};
        assertThrows(CorruptedInputException.class, () -> new RangeDecoderFromStream(new ByteArrayInputStream(badHeader)));
        RangeDecoderFromBuffer buffered = new RangeDecoderFromBuffer(16, ArrayCache.getDummyCache());
        assertThrows(CorruptedInputException.class,
                () -> buffered.init(new DataInputStream(new ByteArrayInputStream(badHeader)), badHeader.length));
        assertThrows(CorruptedInputException.class,
                () -> buffered.init(new DataInputStream(new ByteArrayInputStream(badHeader)), 4));

        byte[] header = new byte[5];
        Arrays.fill(header, 1, 5, (byte) 0);
        buffered.init(new DataInputStream(new ByteArrayInputStream(header)), header.length);
        assertThrows(CorruptedInputException.class, () -> buffered.decodeDirectBits(31));
    }
}
