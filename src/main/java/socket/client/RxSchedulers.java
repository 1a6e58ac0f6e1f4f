package socket.client;

import kz.e_2;
import kz.f_2;
import kz.g_2;
import kz.j_2;
import kz.n_2;
import kz.o_2;

import mz.a_2;

class RxSchedulers {
    /**
     * Returns a transformer that applies the schedulers to an observable stream.
     *
     * @param <T> the type of the data emitted by the stream
     * @return the transformer that applies the schedulers
     */
    public static <T> g_2<T, T> singleSchedulers() {
        // This transformer is for e_2 streams, such as the state stream in addListener, and
        // delegates to applyObservableSchedulers.
        return upstream -> applyObservableSchedulers(upstream);
    }

    /**
     * Returns a transformer that applies the schedulers to a single-value stream.
     *
     * @param <T> the type of the data emitted by the stream
     * @return the transformer that applies the schedulers
     */
    public static <T> o_2<T,T> observableSchedulers() {
        // This transformer is for j_2 streams, the type built by the connect and hook chains, and
        // delegates to applySingleSchedulers.
        return upstream -> applySingleSchedulers(upstream);
    }

    /**
     * Applies the schedulers to the observable stream.
     *
     * @param observable the stream to apply the schedulers to
     * @return the stream with the schedulers applied
     */
    private static f_2 applyObservableSchedulers(final e_2 observable) {
        return observable.l(e00.a_2.b()).g(a_2.a());
    }

    /**
     * Applies the schedulers to the single-value stream.
     *
     * @param observable the stream to apply the schedulers to
     * @return the stream with the schedulers applied
     */
    private static n_2 applySingleSchedulers(final j_2 observable) {
        return observable.i(e00.a_2.b()).e(a_2.a());
    }
}
