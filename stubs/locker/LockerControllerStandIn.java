// Stand-in for the locker controller, a device that the app commands over a WebSocket: a plain WebSocket server on
// 127.0.0.1 (Java-WebSocket's server) that speaks the text protocol the app's socket client sends. The device keeps
// its own clock, set apart from this machine's by a given offset, and answers "cloud:time" with "cloud:<its millis>";
// it opens the lock that "<device>:lockCode:<lock>:openlocker:<time><nonce>:<instruction>:<token>" names, and reports
// "doorclosed" when a door is shut (closeDoor). It records what it receives.
package locker;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

public class LockerControllerStandIn extends WebSocketServer implements Closeable {
  private final long clockOffsetMillis;
  private final CountDownLatch started = new CountDownLatch(1);
  private volatile WebSocket socket;
  /** The X-Auth-Token of each connection, in order. */
  public final List<String> siteTokens = new CopyOnWriteArrayList<>();
  /** Every text received, in order. */
  public final List<String> received = new CopyOnWriteArrayList<>();
  /** The fields of each open command, split at ':'. */
  public final List<String[]> openCommands = new CopyOnWriteArrayList<>();
  public volatile boolean closed;
  /** While set, "cloud:time" is answered only by sendTime(), as by a slow device. */
  public volatile boolean holdTimeReply;

  public LockerControllerStandIn(long clockOffsetMillis) throws InterruptedException {
    super(new InetSocketAddress("127.0.0.1", 0));
    this.clockOffsetMillis = clockOffsetMillis;
    start();
    started.await();
  }

  /** The device's clock. */
  public long now() {
    return System.currentTimeMillis() + clockOffsetMillis;
  }

  /** The device answers with its time. */
  public void sendTime() {
    socket.send("cloud:" + now());
  }

  /** The open door is shut: the device reports it. */
  public void closeDoor() {
    socket.send("doorclosed");
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
      ClientHandshake request) throws InvalidDataException {
    siteTokens.add(request.getFieldValue("X-Auth-Token"));
    return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
  }

  @Override
  public void onOpen(WebSocket conn, ClientHandshake handshake) {
    socket = conn;
  }

  @Override
  public void onMessage(WebSocket conn, String text) {
    received.add(text);
    String[] fields = text.split(":");
    if (text.equals("cloud:time")) {
      if (!holdTimeReply) {
        sendTime();
      }
    } else if (fields.length == 7 && fields[1].equals("lockCode") && fields[3].equals("openlocker")) {
      openCommands.add(fields);
    }
  }

  @Override
  public void onMessage(WebSocket conn, ByteBuffer message) {
  }

  @Override
  public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    closed = true;
  }

  @Override
  public void onError(WebSocket conn, Exception error) {
  }

  @Override
  public void close() {
    try {
      stop(1000);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
