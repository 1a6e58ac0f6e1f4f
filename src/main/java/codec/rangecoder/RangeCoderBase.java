package codec.rangecoder;

import java.util.Arrays;

/**
 * A class that handles probabilities used in the Range Decoding algorithm.
 *
 */
public abstract class RangeCoderBase {

    /**
     * Number of bits of precision of a probability.
     */
    protected static final int NUM_BITS = 11;

    /**
     * Scale of the probabilities; a probability of one half is PROB_TOTAL / 2.
     */
    protected static final int PROB_TOTAL = (1 << NUM_BITS);

    /**
     * Initializes the probabilities used in the Range Decoding algorithm to one half.
     *
     * @param probabilities The array of probabilities to fill.
     */
    public static final void initProbabilities(short[] probabilities) {
        // PROB_TOTAL is 1 << 11 = 2048, so every probability starts at 1024, an even chance of
        // decoding 0 or 1.
        Arrays.fill(probabilities, (short) (PROB_TOTAL / 2));
    }
}
