package socket.client;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class RxSchedulers {
    /**
     * Returns a transformer that applies the schedulers to an observable stream.
     *
     * @param <T> the type of the data emitted by the stream
     * @return the transformer that applies the schedulers
     */
    public static <T> ObservableTransformer<T, T> observableSchedulers() {
        // This transformer is for Observable streams, such as the state stream in addListener,
        // and delegates to applyObservableSchedulers.
        return upstream -> applyObservableSchedulers(upstream);
    }

    /**
     * Returns a transformer that applies the schedulers to a single-value stream.
     *
     * @param <T> the type of the data emitted by the stream
     * @return the transformer that applies the schedulers
     */
    public static <T> SingleTransformer<T,T> singleSchedulers() {
        // This transformer is for Single streams, the type built by the connect and hook chains, and
        // delegates to applySingleSchedulers.
        return upstream -> applySingleSchedulers(upstream);
    }

    /**
     * Applies the schedulers to the observable stream.
     *
     * @param observable the stream to apply the schedulers to
     * @return the stream with the schedulers applied
     */
    private static ObservableSource applyObservableSchedulers(final Observable observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Applies the schedulers to the single-value stream.
     *
     * @param single the stream to apply the schedulers to
     * @return the stream with the schedulers applied
     */
    private static SingleSource applySingleSchedulers(final Single single) {
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
