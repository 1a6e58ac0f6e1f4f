package socket.client;

import android.util.Log;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * This singleton owns one WebSocket. Connection states go out through ConnectionStateBus and every
 * received text through MessageBus; the chains here subscribe to those buses.
 */
public class LockerSocketClient {

    private static LockerSocketClient instance;

    /**
     * One shared SecureRandom supplies the nonce, 0 to 9999, of each unlock command.
     */
    private static final SecureRandom nonceRandom = new SecureRandom();

    private String machineId;
    private String cloudId;
    private String token;
    private volatile String url;
    private volatile boolean connected;
    /**
     * Holds local time minus server time in milliseconds and stays null until a hook reply
     * arrives; openDoor subtracts it, so a hook must have succeeded first.
     */
    private volatile Long clockOffset;
    private volatile WebSocket socket;
    private CompositeDisposable disposables = new CompositeDisposable();
    private final OkHttpClient httpClient = new OkHttpClient.Builder().retryOnConnectionFailure(true).readTimeout(3, TimeUnit.SECONDS).build();
    private String deviceId;
    private LockerSocketClient() {
    }

    public interface SocketListener {

        public void onState(SocketState state);

        public void onError(Throwable error);
    }

    /**
     * Adds the specified listener to receive state updates from the socket.
     *
     * @param l the listener to add
     */
    public void addListener(final SocketListener l) {
        // Each call subscribes again, so adding the same listener twice calls it twice per state.
        disposables.add(ConnectionStateBus.getInstance()
                .getStates().compose(RxSchedulers.observableSchedulers())
                .subscribe(state -> l.onState(state), error -> l.onError(error)));
    }

    /**
     * Requests a normal close (code 1000) of the socket.
     *
     * @return false if there is no socket, otherwise the result of the close request
     */
    public boolean close() {
        return socket == null ? false : socket.close(1000, null);
    }

    /**
     * Handles the websocket connection result.
     *
     * @param result the result of the websocket connection attempt
     */
    private void onHookResult(final Boolean result) {
        // Runs once the socket reports a connected state and asks the server for its time.
        // RetryOnFailure(3, 100 ms) allows at most three tries in all.
        disposables.add(createHookObservable().retryWhen(new RetryOnFailure(3, 100, TimeUnit.MILLISECONDS, "CLOUD:"))
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxSchedulers.singleSchedulers())
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(this::onConnectDone, this::onConnectError));
    }

    /**
     * Handles any errors that occur during the connect process.
     *
     * @param error the error that occurred
     */
    private void onHookError(final Throwable error) {
        Log.d("##", "onHook failed");
    }

    /**
     * Sends a request to connect to the websocket with the specified base url, machine ID and token.
     *
     * @param cloudId    the base url of the socket
     * @param machineId  the ID of the machine
     * @param token      the auth token
     */
    public void requestConnect(String cloudId, String machineId, String token) {
        // The token must be stored before connecting, because openSocket reads it for the
        // X-Auth-Token header. The URL is cloudId + "/" + machineId; e.g. "base" and "m1" give
        // "base/m1".
        Log.d("## BBISocket", "requestSocketConnect");
        this.cloudId = cloudId;
        this.token = token;
        this.machineId = machineId;
        String url = cloudId + "/" + machineId;
        disposables.add(connectObservable(url)
                .retryWhen(new RetryOnFailure(3, 100, TimeUnit.MILLISECONDS, "OPEN WEB SOCKET"))
                .timeout(10, TimeUnit.SECONDS)
                .compose(RxSchedulers.singleSchedulers())
                .subscribe(this::onHookResult, this::onHookError));
    }

    /**
     * Handles the connect process for the websocket.
     *
     * @return an observable that emits a boolean indicating whether the connection was successful
     */
    private Single<Boolean> connectObservable(final String url) {
        return Single.create(emitter -> connectAndHook(url, emitter));
    }

    /**
     * Sends a hook message to the websocket and waits for a response.
     *
     * @return an observable that emits a boolean indicating whether the hook was successful
     */
    private Single<Boolean> createHookObservable() {
        return Single.create(this::hookTransactor);
    }

    /**
     * Sends a hook message to the websocket and waits for a response.
     *
     * @param emitter the emitter to use for updates
     * @throws Exception if there is an error sending the hook message
     */
    private void hookTransactor(final SingleEmitter<Boolean> emitter) throws Exception {
        // This subscribes to the message bus before sending cloud:time, so even an immediate reply
        // is seen.
        emitter.setCancellable(MessageBus.getInstance()
                .getMessages().timeout(3, TimeUnit.SECONDS)
                .subscribe(m -> handleHookResponse(emitter, m), r -> completeWithError(emitter, r))::dispose);

        final boolean hookSuccess = requestTime();
        // The hook fails at once only when cloud:time could not be sent; otherwise it waits for a
        // reply.
        if (!emitter.isDisposed() && !hookSuccess) {
            emitter.onError(new Exception("Transactor is not hooked"));
        }
    }
    /**
     * Handles the response to a hook message.
     *
     * @param emitter the emitter to use for updates
     * @param message the response message
     * @throws Exception if there is an error handling the response
     */
    private void handleHookResponse(final SingleEmitter<Boolean> emitter, final String message) throws Exception {
        // Any message containing "cloud" is taken as the reply; with every "cloud:" removed the
        // rest must parse as a long, e.g. "cloud:5000" gives 5000, or parseLong throws
        // NumberFormatException.
        if (!emitter.isDisposed() && message.contains("cloud")) {
            final long serverTime = Long.parseLong(stripCloudPrefix(message));
            setClockOffset(serverTime);
            emitter.onSuccess(true);
        }
    }

    /**
     * Completes the emitter with an error.
     *
     * @param emitter the emitter to complete
     * @param error   the error to complete the emitter with
     * @throws Exception if there is an error completing the emitter
     */
    private static void completeWithError(final SingleEmitter<Boolean> emitter, final Throwable error) throws Exception {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
    }

    /**
     * Removes the "cloud:" prefix from a string.
     *
     * @param s the string to strip the prefix from
     * @return the string with the prefix removed
     */
    private String stripCloudPrefix(final String s) {
        return s.replace("cloud:", "");
    }

    /**
     * Sets the clock offset for the system in millis.
     * The clock offset is the difference between the local system time and the server time.
     *
     * @param serverTime The current time in milliseconds on the server.
     */
    private void setClockOffset(final long serverTime) {
        // E.g. local 10000 and server 9400 give an offset of 600; openDoor subtracts it to turn
        // local time into server time.
        clockOffset = System.currentTimeMillis() - serverTime;
    }

    /**
     * Requests the current time from the server.
     *
     * @return true if the request was successful, false otherwise.
     */
    private boolean requestTime() {
        return LockerSocketClient.getInstance().isConnectedTo(url)
                && LockerSocketClient.getInstance().sendMessage("cloud:time");
    }
    /**
     * Listens for the connection state and opens the socket.
     * The emitter succeeds once a connected state is published and fails on an error.
     *
     * @param url the URL of the socket
     * @param emitter An emitter that emits a Boolean value indicating whether the connection was established or not.
     * @throws Exception Throws an exception if an error occurs.
     */
    private void connectAndHook(final String url, final SingleEmitter<Boolean> emitter) throws Exception {
        // This subscribes to states before calling connect, because openSocket publishes
        // ALREADY_CONNECTED synchronously, and that state would otherwise be missed.
        emitter.setCancellable(ConnectionStateBus.getInstance()
                .getStates().subscribe(s -> signalHookSuccess(emitter, s),
                        e -> signalHookFailure(emitter, e))::dispose);
        connect(url);
    }

    /**
     * Signal the hook failure to the emitter.
     * @param emitter emitter of the result of hooking transactor.
     * @param throwable Throwable containing the error message.
     * @throws Exception Throws an exception if an error occurs.
     */
    private static void signalHookFailure(final SingleEmitter<Boolean> emitter, final Throwable throwable) throws Exception {
        if (!emitter.isDisposed()) {
            Log.d("## BBISocket", " hook failed");
        }
        emitter.onError(throwable);
    }
    /**
     * Signal the hook success to the emitter.
     * @param emitter emitter of the result of hooking transactor.
     * @param socketState SocketState indicating the current state of the socket connection.
     * @throws Exception Throws an exception if an error occurs.
     */
    private static void signalHookSuccess(final SingleEmitter<Boolean> emitter,
                                           final SocketState socketState) throws Exception {
        // DISCONNECTING, DISCONNECTED and FAILED are ignored here; only the error path fails the
        // emitter.
        if (!emitter.isDisposed() && socketState.isOfConnectedState()) {
            emitter.onSuccess(true);
            Log.d("## BBISocket", " hook success");
        }
    }

    /**
     * Sends a message to the socket.
     *
     * @param message the message to send
     * @return true if the message was sent successfully, false otherwise
     */
    private boolean sendMessage(String message) {
        // connected is set only by the open callback and cleared on close and failure, so sends
        // fail between opening and the handshake.
        if (connected) {
            Log.d("websocket Sending", "message sent");
            return socket.send(message);
        }
        return false;
    }

    /**
     * Returns a singleton instance of LockerSocketClient.
     * If the instance doesn't already exist, it creates one.
     *
     * @return A singleton instance of LockerSocketClient.
     */
    public static LockerSocketClient getInstance() {
        if (instance == null) {
            instance = new LockerSocketClient();
        }
        return instance;
    }

    /**
     * Opens the socket for the given url.
     *
     * @param url   WebSocket url to connect to.
     */
    private void connect(String url) {
        openSocket(url);
    }

    /**
     * Method to confirm whether the device is connected to an endpoint or not.
     * @param url WebSocket url to check if the device is connected to.
     * @return Boolean value indicating whether the device is connected to the given url or not.
     */
    private boolean isConnectedTo(String url) {
        // This is an exact string match with the url stored by openSocket, which is cleared to
        // null on close and failure.
        return url.equals(this.url);
    }

    /**
     * Opens a socket connection to a server with the given URL.
     * If the URL is already connected, ALREADY_CONNECTED is published as the state.
     * Otherwise a new connection is opened, which is monitored by the web socket listener.
     *
     * @param url the URL of the server to connect to
     */
    private void openSocket(String url) {
        // A repeated request for the stored url does not reconnect; it republishes
        // ALREADY_CONNECTED, which waiting hooks treat as connected.
        if (url.equals(this.url)) {
            ConnectionStateBus.getInstance().publishState(SocketState.ALREADY_CONNECTED);
            return;
        }

        // The url is stored before the socket opens, so a repeat request for it is not reopened,
        // while connected stays false until the open callback.
        this.url = null;
        connected = false;
        // A new socket may reach another controller, so its time must be asked again.
        clockOffset = null;
        Request request = new Request.Builder().addHeader("X-Auth-Token", token).url(url).build();
        this.url = url;
        final WebSocket previous = socket;
        // The listener's callbacks wait for this assignment, so none takes the new socket for a
        // replaced one.
        synchronized (webSocketListener) {
            socket = httpClient.newWebSocket(
                    request,
                    webSocketListener);
        }
        if (previous != null) {
            previous.close(1000, null);
        }
    }

    /**
     * Listener that handles the events of the WebSocket connection.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {
        /** A socket that openSocket has replaced no longer changes the client's state. */
        private synchronized boolean isReplaced(WebSocket webSocket) {
            return webSocket != socket;
        }

        /**
         * Handles a new WebSocket connection.
         *
         * @param webSocket the WebSocket connection that was opened
         * @param response  the HTTP response that was received during the handshake
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            if (isReplaced(webSocket)) {
                return;
            }
            // connected is set before CONNECTED is published, so subscribers reacting to that
            // state can send at once.
            connected = true;
            Log.d("## BBISocket", "WebSocketListener: websocket opened " + response.message());
            ConnectionStateBus.getInstance().publishState(SocketState.CONNECTED);
        }

        /**
         * Handles an incoming message from the WebSocket connection.
         *
         * @param webSocket the WebSocket connection that received the message
         * @param message   the message that was received
         */
        @Override
        public void onMessage(WebSocket webSocket, String message) {
            super.onMessage(webSocket, message);
            if (isReplaced(webSocket)) {
                return;
            }
            Log.d("## BBISocket", "WebSocketListener: websocket::response " + message);
            // Every text goes to MessageBus first, including the cloud time replies the hook waits
            // for.
            MessageBus.getInstance().publishMessage(message);
            // A message containing "doorclosed" makes the client send deviceId:disconnect, using
            // the deviceId from the latest openDoor call.
            if (message != null && message.contains("doorclosed")) {
                getInstance().sendMessage(deviceId + ":disconnect");
            }
        }

        /**
         * Handles an incoming message event from the WebSocket connection.
         *
         * @param webSocket the WebSocket connection that received the message
         * @param message   the message event that was received
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString message) {
            super.onMessage(webSocket, message);
        }

        /**
         * Handles a closing event for the WebSocket connection.
         *
         * @param webSocket the WebSocket connection that is closing
         * @param reason    the reason for the closure
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            if (isReplaced(webSocket)) {
                return;
            }
            Log.d("## BBISocket", "WebSocketListener: Websocket closing " + reason + " Code : " + code);
            ConnectionStateBus.getInstance().publishState(SocketState.DISCONNECTING);
        }

        /**
         * Handles a closed event for the WebSocket connection.
         *
         * @param webSocket the WebSocket connection that closed
         * @param reason    the reason for the closure
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (isReplaced(webSocket)) {
                return;
            }
            // Both fields are cleared before DISCONNECTED is published, so the next openSocket for
            // the same url really reconnects.
            connected = false;
            url = null;
            Log.d("## BBISocket", "WebSocketListener: websocket closed " + reason + " Code : " + code);
            ConnectionStateBus.getInstance().publishState(SocketState.DISCONNECTED);
        }

        /**
         * Handles a failure event for the WebSocket connection.
         *
         * @param webSocket the WebSocket connection that failed
         * @param t    the failure that occurred
         * @param response  the HTTP response that was received during the handshake (may be null)
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            if (isReplaced(webSocket)) {
                return;
            }
            connected = false;
            url = null;
            Log.d("## BBISocket", "WebSocketListener: Websocket failed " + (response == null || response.message() == null ? "No response" : response.message()) + " Exception : "
                    + (t != null ? t.getMessage() : "No Exception"));
            ConnectionStateBus.getInstance().publishState(SocketState.FAILED);
            // Only EOF and socket timeouts also publish "request_retry" on the message bus; other
            // failures publish just FAILED.
            if (t instanceof EOFException || t instanceof SocketTimeoutException) {
                MessageBus.getInstance().publishMessage("request_retry");
            }
        }

    };

    /**
     * The deviceId field is shared with the listener's doorclosed handling. This throws when not
     * connected, when the first connectnew cannot be sent, or before the controller's time reply (a null clockOffset).
     */
    public boolean openDoor(String lockCode, String instructionId, String deviceID) throws Exception {
        deviceId = deviceID;
        boolean isOpened = false;
        if (!getInstance().connected)
            throw new Exception("Socket not connected");
        if (!(getInstance().sendMessage(deviceId + ":connectnew"))) {
            throw new Exception("Could not able to connect Machine");
        }
        if (getInstance().connected) {
            if (getInstance().sendMessage(deviceId + ":connectnew")) {
                // For device d1, lock code 42 and instruction i7 the text is
                // d1:lockCode:42:openlocker:, then the server time directly followed by the nonce
                // digits, then :i7: and the token.
                StringBuilder unlockCommand = new StringBuilder(deviceId + ":");
                unlockCommand.append("lockCode:");
                unlockCommand.append(lockCode + ":");
                unlockCommand.append("openlocker:");
                // Local time minus clockOffset gives server time, e.g. 10000 - 600 = 9400.
                unlockCommand.append(System.currentTimeMillis() - clockOffset);
                unlockCommand.append(nonceRandom.nextInt(10000) + ":");
                unlockCommand.append(instructionId + ":");
                unlockCommand.append(token);
                Log.d("## BBISocket", " Opening door");
                if (LockerSocketClient.getInstance().isConnectedTo(url)) {
                    int count = 0;
                    // At most three immediate attempts with no delay between them, stopping at the
                    // first that sendMessage reports sent.
                    while (!isOpened && count < 3) {
                        isOpened = LockerSocketClient.getInstance().sendMessage(unlockCommand.toString());
                        count++;
                    }
                }
            }
        }
        return isOpened;
    }

    /**
     * Called when the hook completes; nothing is done.
     */
    private void onConnectDone(final Boolean hooked){}

    /**
     * Called when the hook fails; nothing is done.
     */
    private void onConnectError(final Throwable t){}
}
