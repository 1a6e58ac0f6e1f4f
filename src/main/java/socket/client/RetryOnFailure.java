package socket.client;

import android.util.Log;


import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * A class to handle retrying a publisher upon failure.
 */
class RetryOnFailure implements Function<Flowable<? extends Throwable>, Publisher<?>> {
    /**
     * attempt is never reset, so each instance serves one chain; a shared instance would carry its
     * failure count over.
     */
    private final int maxAttempts;
    private final int delayMillis;
    private int attempt;
    private TimeUnit unit;
    private String tag;

    /**
     * Constructs a new RetryOnFailure instance.
     *
     * @param maxAttempts the maximum number of attempts to retry the publisher
     * @param delayMillis the delay between retry attempts (in the given unit)
     * @param unit the TimeUnit to use for the retry delay
     */
    public RetryOnFailure(int maxAttempts, int delayMillis, TimeUnit unit) {
        this.maxAttempts = maxAttempts;
        this.delayMillis = delayMillis;
        this.unit = unit;
        this.attempt = 0;
    }

    /**
     * Constructs a new RetryOnFailure instance.
     *
     * @param maxAttempts the maximum number of attempts to retry the publisher
     * @param delayMillis the delay between retry attempts (in the given unit)
     * @param unit the TimeUnit to use for the retry delay
     * @param tag a tag for this retry
     */
    public RetryOnFailure(int maxAttempts, int delayMillis, TimeUnit unit, String tag) {
        this(maxAttempts, delayMillis, unit);
        this.tag = tag;
    }

    /**
     * Attempts to retry the publisher, with a delay between attempts.
     *
     * @param flowable the stream of errors that occurred
     * @return a publisher that signals when to retry
     */
    @Override
    public Publisher<?> apply(final Flowable<? extends Throwable> flowable) {
        return flowable.flatMap(this::nextRetryDelay);
    }

    /**
     * Returns the delay before the next attempt, or the failure once the attempts are used up.
     */
    private Publisher nextRetryDelay(final Throwable error) throws Exception {
        // With maxAttempts 3 the first and second failures get a delay and the third is passed on, so
        // there are at most three tries in all.
        attempt++;
        if (attempt < maxAttempts) {
            Log.d("rxretry", attempt + "");
            // delayMillis is read in unit, not always as milliseconds; 100 with SECONDS would mean
            // 100 seconds.
            return Flowable.timer(delayMillis, unit);
        }
        return Flowable.error(error);
    }
}
