package socket.client;

import io.reactivex.Observable;

/**
 * Carries every received WebSocket text plus the "request_retry" marker published after EOF or
 * timeout failures; hookTransactor picks the cloud reply from it.
 */
class MessageBus {

    private static MessageBus instance;
    private StateSubject<String> messageSubject;

    /**
     * Constructs a new MessageBus instance.
     */
    private MessageBus() {
        messageSubject = new StateSubject<>();
    }

    /**
     * Returns the singleton MessageBus instance.
     *
     * @return the MessageBus instance
     */
    public static synchronized MessageBus getInstance() {
        if (instance == null) {
            instance = new MessageBus();
        }
        return instance;
    }

    /**
     * Returns a stream that emits messages published to this MessageBus.
     *
     * @return a stream that emits messages published to this MessageBus
     */
    public Observable<String> getMessages() {
        return messageSubject.getObservable();
    }

    /**
     * Publishes a message to this MessageBus.
     *
     * @param message the message to publish
     */
    public void publishMessage(String message) {
        messageSubject.emit(message);
    }
}
