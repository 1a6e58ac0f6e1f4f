package socket.client;

import f00.a_2;

import kz.e_2;

/**
 * Producers push values through emit, and getObservable hands out the same subject typed as e_2.
 */
class StateSubject<T> {
    private a_2<T> subject;

    /**
     * Constructs a new StateSubject instance.
     */
    public StateSubject() {
        subject = a_2.q();
    }

    /**
     * Gets the observable for this StateSubject.
     *
     * @return the observable for this StateSubject
     */
    public e_2<T> getObservable() {
        return subject;
    }

    /**
     * Emits a T instance to all subscribers of this StateSubject.
     *
     * @param t the T instance to emit
     */
    public void emit(T t) {
        subject.c(t);
    }
}
