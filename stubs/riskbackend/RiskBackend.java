// Stand-in for the device-risk SDK's backend (com.calveria.android): an HTTPS server on 127.0.0.1 (the JDK's
// com.sun.net.httpserver) with a self-signed certificate for 127.0.0.1 (kept below; this JVM's HTTPS clients trust it
// while the server runs). It keeps the sites it is given (id, secret, settings JSON) and knows a site by the bearer
// key the SDK sends. It answers each GET (the config and the session settings) with the site's settings, and keeps
// each POST (events, reports, pings, attribute sets, module context) with its form values or body, opened with the
// site's secret where the SDK sealed them; a POST is answered with the site's settings too, as the SDK reads its
// flags from event answers. An unknown site gets 401.
package riskbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class RiskBackend implements AutoCloseable {

    /** A request the backend kept: its body as sent, and its form values (or body) opened where they were sealed. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String contentType;
        public final String body;
        public final List<String> values;

        Received(String method, String path, String contentType, String body, List<String> values) {
            this.method = method;
            this.path = path;
            this.contentType = contentType;
            this.body = body;
            this.values = values;
        }
    }

    private static final char[] PASSWORD = "riskbackend".toCharArray();
    private static final String[] KEYSTORE = {
        "MIIEagIBAzCCBBQGCSqGSIb3DQEHAaCCBAUEggQBMIID/TCCATQGCSqGSIb3DQEHAaCCASUEggEhMIIBHTCCARkGCyqGSIb3DQEM",
        "CgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQ8CTP3xC15UNhek7rkYwigB4Vl0AICJxACASAwDAYIKoZI",
        "hvcNAgkFADAdBglghkgBZQMEASoEEBjFkEo1GX/RlH/1znUdJUkEUAiaEhOQ3D1QFInu97Acw9g9GOsl7uH2X6/OoGLYeOgcrBQJ",
        "WsnsFMNf7mULZgcuOk7lnYoGNab7U9wjsMazF4sPy+r25oNS5akn6bryxbneMUowJQYJKoZIhvcNAQkUMRgeFgByAGkAcwBrAGIA",
        "YQBjAGsAZQBuAGQwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQ3NzkyNzg4NTCCAsEGCSqGSIb3DQEHBqCCArIwggKuAgEAMIIC",
        "pwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRuxwcoNatTJBpdlPVhgib3y7QQLAICJxACASAwDAYI",
        "KoZIhvcNAgkFADAdBglghkgBZQMEASoEEBc8JYQMFPxvw9IMbytPM82AggIwF3zaAU1kJrFP21kxUKtUm6wjVmTYUykXlDRqFxxz",
        "aSLErH4BGaQzFf1i5kQSgRNyGzWUeSpF0q5IqfpdhvruKfNTorerwjo+qa9rnlWpnCvJAPFuurXwjSTBHaY0S9ebCNvjgqjk5WDJ",
        "Wra1NMtxq5CyjJHK6GPJ+a2gXw1vwGIgFh6mS8RXt6/cOT39QSN6CaxfSoR3yvaqJXPJagvQ5Sw3zD5CT8/UfVPbkzy2ErH3cFGO",
        "KgkItFXheY/uNJOff4tamAbD4N7Fg7y1dWVjNeDltqhUeDKYil6YZWMDuLsZrbEIgcs3XuS2Sn9ol2fWX10ZJsMohqWQTyk3BN2g",
        "QCqJqu+bjTl5+oX+Y7LYE9rX13WuDeUB526TqxR49Kv8woke1FZFlyWEbYjmdM5a3dtbRhNHmYE+vKTKRZXreJtJ7aWIBWYbPUEg",
        "Ah1vpH6LTjTbl8lMOZWpept0lu2CAj/zh8O0WjK7cSxhN+Ft38zxqvpWnXsCtQlNyl5NTaV/kJ9D9e5X08hRxPILTkmP6ckFWEz1",
        "gDpMVGzJ0q9JUDW22Yb227ohYZ7d0XdXu5u0HpiYvjL8sVCFptdSuXuqvENItXc5Auo4STtHQjyIFw5cefkjULBtwDK35l0XX0xu",
        "y2SOxE0/oTZxa4YxJNlkHFiU8t3QaPYoVmZVkNvmM/QgHynAYSsHJzvk1NvmR2WOvrvFICM9ThFuVYiulCyw3ZR7mVK2Hhf4CRF3",
        "E5S1u6owTTAxMA0GCWCGSAFlAwQCAQUABCCbJa4mOg0SPrZ2zeVqSqqRx7fOb1WDevl2kt3v1eqI8wQU3hICLPCZwkEeP4Gk8AiV",
        "05VhRbcCAicQ"
    };

    private final HttpsServer server;
    private final SSLSocketFactory previousFactory;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final Map<String, List<Received>> received = new ConcurrentHashMap<>();

    public RiskBackend() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new ByteArrayInputStream(Base64.getDecoder().decode(String.join("", KEYSTORE))), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", this::handle);
        server.start();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public RiskBackend site(String siteId, String secret, String settingsJson) {
        secrets.put(siteId, secret);
        settings.put(siteId, settingsJson);
        received.put(siteId, new ArrayList<>());
        return this;
    }

    /** What the site was sent so far, in order. */
    public List<Received> received(String siteId) {
        List<Received> list = received.get(siteId);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** Waits (up to timeoutMs) until the site was sent at least count requests; gives them all. */
    public List<Received> await(String siteId, int count, long timeoutMs) throws InterruptedException {
        List<Received> list = received.get(siteId);
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (list) {
            while (list.size() < count && System.currentTimeMillis() < end) {
                list.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(list);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String siteId = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        if (!secrets.containsKey(siteId)) {
            answer(exchange, 401, "{\"error\":\"unknown site\"}");
            return;
        }
        String method = exchange.getRequestMethod();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        List<String> values = new ArrayList<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if ("POST".equals(method)) {
            if ("application/x-www-form-urlencoded".equals(type)) {
                for (String pair : text.split("&")) {
                    if (!pair.isEmpty()) {
                        String value = pair.substring(pair.indexOf('=') + 1);
                        values.add(open(secrets.get(siteId), URLDecoder.decode(value, "UTF-8")));
                    }
                }
            } else {
                values.add(open(secrets.get(siteId), text));
            }
        }
        List<Received> list = received.get(siteId);
        synchronized (list) {
            list.add(new Received(method, exchange.getRequestURI().getPath(), type, text, values));
            list.notifyAll();
        }
        answer(exchange, 200, settings.get(siteId));
    }

    /** The text as the SDK sealed it (AES-GCM under the SHA-256 of the secret, Base64 of IV and ciphertext), else as it came. */
    private static String open(String secret, String text) {
        try {
            byte[] sealed = Base64.getDecoder().decode(text);
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception notSealed) {
            return text;
        }
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
    }
}
