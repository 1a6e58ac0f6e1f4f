package socket.client;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Producers push values through emit, and getObservable hands out the same subject typed as
 * Observable.
 */
class StateSubject<T> {
    private PublishSubject<T> subject;

    /**
     * Constructs a new StateSubject instance.
     */
    public StateSubject() {
        subject = PublishSubject.create();
    }

    /**
     * Gets the observable for this StateSubject.
     *
     * @return the observable for this StateSubject
     */
    public Observable<T> getObservable() {
        return subject;
    }

    /**
     * Emits a T instance to all subscribers of this StateSubject.
     *
     * @param t the T instance to emit
     */
    public void emit(T t) {
        subject.onNext(t);
    }
}
