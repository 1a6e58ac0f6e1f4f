/*
 * Lists socket connection states; only CONNECTED and ALREADY_CONNECTED count as connected.
 */
package socket.client;

public enum SocketState {
    CONNECTED,
    ALREADY_CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    FAILED;

    public boolean isOfConnectedState() {
        return this == CONNECTED || this == ALREADY_CONNECTED;
    }
}
