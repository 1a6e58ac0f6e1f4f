// Stand-in for the public STUN server the device-risk SDK's StunProber asks (its host is one of the SDK's hidden
// strings, which resolves to this machine's loopback): a UDP server on 127.0.0.1 at the probe's port that answers
// each Binding Request with a Binding Success Response whose MAPPED-ADDRESS is the address it came from.
package riskbackend;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class StunServer implements AutoCloseable {
    private final DatagramSocket socket;
    private final AtomicInteger answered = new AtomicInteger();

    public StunServer(int port) throws Exception {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::serve, "stun-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** How many Binding Requests were answered. */
    public int answered() {
        return answered.get();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                ByteBuffer in = ByteBuffer.wrap(buffer, 0, request.getLength());
                if (request.getLength() < 20 || in.getShort(0) != 0x0001) {
                    continue;
                }
                ByteBuffer out = ByteBuffer.allocate(32);
                out.putShort((short) 0x0101).putShort((short) 12).put(buffer, 4, 16);
                out.putShort((short) 0x0001).putShort((short) 8).put((byte) 0).put((byte) 1)
                        .putShort((short) request.getPort()).put(request.getAddress().getAddress());
                socket.send(new DatagramPacket(out.array(), 32, request.getSocketAddress()));
                answered.incrementAndGet();
            } catch (Exception closed) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
