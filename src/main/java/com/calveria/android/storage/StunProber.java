/*
 * Learns the device's public-facing address by sending one STUN Binding Request over UDP and
 * reading the mapped address from the reply. toJson drives the flow. queryStun builds the request,
 * sends it to a fixed host and port, waits up to timeoutMillis for one datagram and hands the raw
 * buffer to parseResponse. parseResponse walks the reply's attributes and fills a ProbeResult with
 * the port and an IPv4 or IPv6 address. The host name and JSON keys are stored masked and
 * recovered by decodeString when each instance is built.
 */
package com.calveria.android.storage;

import com.google.gson.JsonObject;
import com.calveria.android.ProbeResult;
import com.calveria.android.logging.ErrorLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class StunProber {

    private static long[] constants = new long[]{1891924707L, 1610530793L, 865951188L,
            1582939046L, 1272598564L, 924505629L, 1915453138L, 115885905L,
            131823875L};

    private final String typeKey = decodeString("");
    private final String addressKey = decodeString("");
    private final String hostKey = decodeString("");
    private final String stunHost = decodeString("");
    /**
     * Both are fixed in the constructor: 19302 is the UDP port the request goes to, and 2000 is
     * the receive timeout in milliseconds.
     */
    private final int stunPort;
    private final int timeoutMillis;

    public StunProber() {
        stunPort = 19302;
        timeoutMillis = 2000;
    }

    private ProbeResult queryStun() {
        ProbeResult r;
        try (DatagramSocket socket = new DatagramSocket()) {
            // Without this timeout, receive would block forever when no reply arrives. With it,
            // receive throws after 2000 ms and the inner catch turns that into an empty
            // ProbeResult.
            socket.setSoTimeout(timeoutMillis);

            // The request is exactly header-sized, the same size parseResponse skips. Type and
            // length bytes are set below, and every byte from index 4 on is Math.random() * 255.0
            // truncated, so each lies in 0..254 (0.999 gives 254).
            byte[] stunBindingRequest = new byte[(int) constants[0] ^ 0x70c47af7];
            // message type Binding Request (0x0001)
            stunBindingRequest[(int) constants[1] ^ 0x5ffebfe9] = (byte) ((int) constants[1] ^ 0x5ffebfe9);
            stunBindingRequest[(int) constants[2] ^ 0x339d5dd5] = (byte) ((int) constants[2] ^ 0x339d5dd5);
            // message length 0
            stunBindingRequest[0x5e59bba4 ^ (int) constants[3]] = (byte) ((int) constants[1] ^ 0x5ffebfe9);
            stunBindingRequest[0x4bda5027 ^ (int) constants[4]] = (byte) ((int) constants[1] ^ 0x5ffebfe9);
            // random transaction id
            for (int i = 4; i < ((int) constants[0] ^ 0x70c47af7); i++)
                stunBindingRequest[i] = (byte) (int) (Math.random() * 255.0);

            // Name resolution happens here, and an unknown host throws before anything is sent, so
            // it reaches the outer catch rather than the inner one.
            InetAddress address = InetAddress.getByName(stunHost);
            final DatagramPacket packet =
                    new DatagramPacket
                            (stunBindingRequest,
                                    stunBindingRequest.length,
                                    address,
                                    stunPort);
            socket.send(packet);

            byte[] buffer = new byte[512];
            DatagramPacket response = new DatagramPacket
                    (buffer, buffer.length);

            // Only receiving and parsing are guarded here. A timeout, an I/O error or a malformed
            // reply is logged and yields an empty ProbeResult instead of failing the probe.
            try {
                socket.receive(response);
                r = parseResponse(buffer);
            } catch (Exception e) {
                ErrorLogger.getInstance()
                        .log(decodeString("") + e, new Object[(int) constants[1] ^ 0x5ffebfe9]);
                r = new ProbeResult();
            } finally {
                socket.close();
            }
            return r;
        } catch (Throwable thrown) {
            // Failures outside the inner try, such as socket creation, host lookup or send, are
            // rethrown unchanged. A checked IOException can therefore escape this method and
            // toJson even though neither declares it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Treats everything after the header as a run of type-length-value attributes and scans the
     * whole 512-byte buffer, not just the received length. A declared length longer than the bytes
     * left throws BufferUnderflowException, which the inner catch in queryStun handles.
     */
    private static ProbeResult parseResponse(byte[] response) throws UnknownHostException {
        final ByteBuffer b = ByteBuffer.wrap(response)
                .order(ByteOrder.BIG_ENDIAN);

        // skip the 20-byte message header
        ((Buffer) b).position((int) constants[0] ^ 0x70c47af7);

        final ProbeResult out = new ProbeResult();

        while (b.remaining() > 0) {
            int type = b.getShort() & ((int) constants[5] ^ 0x371a29e2);
            int len = b.getShort() & ((int) constants[5] ^ 0x371a29e2);

            byte[] value = new byte[len];
            // Padding after the value is skipped next. A 5-byte value is followed by (4 - 1) % 4 =
            // 3 filler bytes, and an 8-byte value by (4 - 0) % 4 = 0.
            b.get(value);
            // each value is padded to a multiple of four bytes
            ((Buffer) b).position(b.position() + (4 - len % 4) % 4);

            // MAPPED-ADDRESS attribute
            if (type == ((int) constants[2] ^ 0x339d5dd5)) {
                ByteBuffer attr = ByteBuffer.wrap(value).order(ByteOrder.BIG_ENDIAN);
                // The first value byte is ignored, the second gives the address family and the
                // next two give the port. The port is recorded even when the family is neither 1
                // nor 2.
                attr.get();
                byte family = attr.get();
                short port = attr.getShort();
                out.setPort(String.valueOf(((int) constants[5] ^ 0x371a29e2) & port));

                if (family == 1) {
                    byte[] v4 = new byte[4];
                    attr.get(v4);
                    // getByAddress builds the address from raw bytes without a lookup. If the
                    // reply holds several matching attributes, the later one overwrites values set
                    // by an earlier one.
                    String host = InetAddress.getByAddress(v4).getHostAddress();
                    if (host != null) out.setIpv4Address(host);
                } else if (family == 2) {
                    byte[] v6 = new byte[(int) constants[6] ^ 0x722b7ec2];
                    attr.get(v6);
                    String host = InetAddress.getByAddress(v6).getHostAddress();
                    if (host != null) out.setIpv6Address(host);
                }
            }
        }
        return out;
    }

    public final Object toJson() {
        // queryStun blocks the calling thread for up to the 2000 ms receive timeout plus name
        // resolution. The port goes under typeKey, IPv4 under addressKey and IPv6 under hostKey,
        // and each addProperty runs even for an empty result.
        ProbeResult r = queryStun();
        JsonObject json = new JsonObject();
                json.addProperty(typeKey,  r.getPort());
                json.addProperty(addressKey, r.getIpv4Address());
                json.addProperty(hostKey,  r.getIpv6Address());
        return json;
    }

    public static String decodeString(String s) {
        // Uses the same shift-register scheme as AppSetIdCollector.decodeString, with its seed
        // taken from this class's constants. The output depends only on the input characters and
        // their positions.
        int key = (int) constants[7] ^ 0x6e87f8e;
        StringBuilder builder = new StringBuilder();
        for (int index = (int) constants[1] ^ 0x5ffebfe9; index < s.length(); index++) {
            // next key from a 16-bit linear feedback shift register
            char bit = (char) ((key >> ((int) constants[1] ^ 0x5ffebfe9) ^ key >> (0x5e59bba4 ^ (int) constants[3])
                    ^ key >> (0x4bda5027 ^ (int) constants[4]) ^ key >> 5) & ((int) constants[2] ^ 0x339d5dd5));
            key = (char) (key >> ((int) constants[2] ^ 0x339d5dd5) | bit << ((int) constants[8] ^ 0x7db790c));
            builder.append((char) (s.charAt(index) ^ key));
        }
        return builder.toString();
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure leaves the cast to T unchecked at runtime, so the original throwable is
        // thrown as is. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...) so the compiler sees that branch end.
        throw (T) thrown;
    }

}
