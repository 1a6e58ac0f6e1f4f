package codec.rangecoder;

import java.io.IOException;

/**
 * A class that implements the decoding part of the Range Decoding algorithm.
 *
 */
public abstract class RangeDecoderBase extends RangeCoderBase {

    /**
     * Range of the input being decoded.
     */
    int range = 0;

    /**
     * Code of the input being decoded.
     */
    int code = 0;

    /**
     * Normalizes the input being decoded.
     *
     */
    public abstract void normalize() throws IOException;

    /**
     * Decodes a bit using the given probabilities.
     *
     * @param probabilities A short array containing the probabilities used to decode the bit.
     * @param index     The index of the probability used to decode the bit.
     * @return The decoded bit (0 or 1).
     */
    public int decodeBit(short[] probabilities, int index) throws IOException {
        // Normalizing first shifts in a byte whenever range has dropped below 2^24, keeping enough
        // bits for range >>> NUM_BITS to be meaningful.
        normalize();
        short probability = probabilities[index];
        int bound = (range >>> NUM_BITS) * probability;
        int bit;
        // XOR with 0x80000000 turns the signed comparison into an unsigned one; code and range are
        // unsigned 32-bit values.
        if (((code ^ 0x80000000) < (bound ^ 0x80000000))) {
            range = bound;
            // Moves the probability 1/32 of the way toward PROB_TOTAL, e.g. 1024 + ((2048 - 1024)
            // >>> 5) = 1056.
            probabilities[index] = (short) (probability + ((PROB_TOTAL - probability) >>> 5));
            bit = 0;
        } else {
            range -= bound;
            code -= bound;
            // Moves the probability 1/32 toward zero, e.g. 1024 - 32 = 992; it stays between 0 and
            // PROB_TOTAL, so it fits a short.
            probabilities[index] = (short) (probability - (probability >>> 5));
            bit = 1;
        }
        return bit;
    }

    /**
     * Decodes a sequence of bits using a bit tree.
     *
     * @param probabilities A short array containing the probabilities used to decode the sequence of bits.
     *                      The bit tree is implemented as a decision tree with a node for each bit, where
     *                      each node has two child nodes representing the probabilities for the next bit in
     *                      the sequence.
     * @return The decoded sequence of bits.
     */
    public int decodeBitTree(short[] probabilities) throws IOException {
        // The array length must be 2^n. Node indices run from 1 to 2^n - 1 and index 0 is never
        // read; e.g. length 8 reads three bits and subtracts 8 to leave 0..7.
        int i = 1;
        do {
            i = (i << 1) | decodeBit(probabilities, i);
        } while (i < probabilities.length);
        return i - probabilities.length;
    }

    /**
     * Decodes a sequence of raw bits.
     *
     * @param numBits The number of bits to decode.
     * @return The decoded sequence of raw bits.
     */
    public int decodeDirectBits(int numBits) throws IOException {
        int result = 0;
        // numBits must be at least 1, because the do-while reads one bit before testing the count.
        do {
            normalize();
            range >>>= 1;
            // Branch-free: t is the sign bit of code - range, 1 when code is below the halved
            // range. Then t - 1 is 0 or all ones, so code drops by range only for a 1 bit.
            int t = (code - range) >>> 31;
            code -= range & (t - 1);
            result = (result << 1) | (1 - t);
        } while (--numBits != 0);
        return result; // return decoded direct bits
    }

    /**
     * Decodes a sequence of bits written in reverse order using a bit tree.
     *
     * @param probabilities A short array containing the probabilities used to decode the sequence of bits.
     *                      The bit tree is implemented as a decision tree with a node for each bit, where
     *                      each node has two child nodes representing the probabilities for the previous bit
     *                      in the sequence.
     * @return The decoded sequence of bits.
     */
    public int decodeReverseBitTree(short[] probabilities) throws IOException {
        int m = 1;
        int symbol = 0;
        // This is the same walk as decodeBitTree, but the first bit read becomes bit 0. E.g. bits
        // 1, 1, 0 give 3, where decodeBitTree would give 6.
        for (int i = 0; ; i++) {
            int bit = decodeBit(probabilities, m);
            m = (m << 1) | bit;
            symbol |= (bit << i);
            if (m >= probabilities.length) {
                return symbol; // return decoded symbol
            }
        }
    }
}
