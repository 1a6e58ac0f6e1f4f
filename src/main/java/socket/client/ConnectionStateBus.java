package socket.client;

import io.reactivex.Observable;

/**
 * Process-wide bus: openSocket and the socket listener publish here, while the connect chain and
 * addListener subscribe.
 */
class ConnectionStateBus {
    private static ConnectionStateBus instance;
    private StateSubject<SocketState> stateSubject;

    private ConnectionStateBus() {
        stateSubject = new StateSubject<>();
    }

    public static synchronized ConnectionStateBus getInstance() {
        if (instance == null) {
            instance = new ConnectionStateBus();
        }
        return instance;
    }

    /**
     * Returns a stream of {@link SocketState} objects that can be used to observe state changes.
     *
     * @return a stream of {@link SocketState} objects
     */
    public Observable<SocketState> getStates() {
        return stateSubject.getObservable();
    }

    /**
     * Publishes a new {@link SocketState} object to all listeners.
     *
     * @param state the new {@link SocketState} object to publish
     */
    public void publishState(SocketState state) {
        stateSubject.emit(state);
    }
}
