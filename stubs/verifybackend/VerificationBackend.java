// Stand-in for the phone-verification backend (a sign-in service) that com.belnonor.verification calls:
// a plain HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver) that answers the start and confirm
// calls of the NOTP, SMS OTP and orchestration flows in the envelope the SDK's handlers read. It keeps the
// accounts and mechanisms it is given and the verifications it starts. It places no call and sends no SMS:
// it keeps the line it would call from and the text it would send, for the test that plays the network.
package verifybackend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerificationBackend implements AutoCloseable {

  private static final Pattern PATH = Pattern.compile(
      "/v[23]/accounts/([^/]+)/(flashcalls|verifications/sms|orchestration)(?:/([^/]+))?");
  private static final int DIGITS = 6;
  private static final int TIMEOUT_SECONDS = 30;

  private final HttpServer server;
  private final String callerLine;
  private final Map<String, String> secrets = new ConcurrentHashMap<>();
  private final Map<String, Integer> mechanisms = new LinkedHashMap<>();
  private final Map<String, Map<String, String>> verifications = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> latestByPhone = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  /** Starts on a free port of 127.0.0.1; flash calls come from callerLine. */
  public VerificationBackend(String callerLine) throws IOException {
    this.callerLine = callerLine;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public VerificationBackend account(String accountSid, String secret) {
    secrets.put(accountSid, secret);
    return this;
  }

  /** A mechanism ("notp" or "smsotp") that orchestrations list, in the order added. */
  public VerificationBackend mechanism(String type, int priority) {
    mechanisms.put(type, priority);
    return this;
  }

  /** The line the latest verification of phone was called from, or the text sent to it. */
  public String callerFor(String phone) {
    return latestByPhone.get(phone + "/notp").get("caller");
  }

  public String smsTo(String phone) {
    return "Your verification code is " + latestByPhone.get(phone + "/smsotp").get("otp");
  }

  public String verificationIdFor(String phone, String type) {
    return latestByPhone.get(phone + "/" + type).get("id");
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
    if (!path.matches()) {
      fail(exchange, 404, 404, "No such resource");
      return;
    }
    String secret = secrets.get(path.group(1));
    String expected = "Basic " + Base64.getEncoder().encodeToString(
        (path.group(1) + ":" + secret).getBytes(StandardCharsets.ISO_8859_1));
    if (secret == null || !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
      fail(exchange, 401, 1010, "Authentication failed");
      return;
    }
    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
    String kind = path.group(2);
    if (path.group(3) != null) {
      Map<String, String> verification = verifications.get(path.group(3));
      if (verification == null) {
        fail(exchange, 404, 404, "Verification not found");
        return;
      }
      String given = kind.equals("flashcalls") ? string(request, "callerId") : string(request, "otp");
      boolean passed = kind.equals("flashcalls")
          ? "success".equals(string(request, "status")) && verification.get("caller").equals(given)
          : verification.get("otp").equals(given);
      verification.put("status", passed ? "success" : "failed");
      reply(exchange, 200, data(Map.of("status", verification.get("status"))));
      return;
    }
    String phone = string(request, "phoneNumber");
    if (kind.equals("orchestration")) {
      List<Object> list = new ArrayList<>();
      for (Map.Entry<String, Integer> mechanism : mechanisms.entrySet()) {
        Map<String, String> verification = start(mechanism.getKey(), phone);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("verificationId", verification.get("id"));
        params.put("timeout", TIMEOUT_SECONDS);
        if (mechanism.getKey().equals("notp")) params.put("callerHashes", List.of(verification.get("hash")));
        list.add(Map.of("id", "m" + list.size(), "type", mechanism.getKey(),
            "priority", mechanism.getValue(), "params", params));
      }
      reply(exchange, 200, data(list));
    } else if (kind.equals("flashcalls")) {
      Map<String, String> verification = start("notp", phone);
      reply(exchange, 200, data(Map.of("verificationId", verification.get("id"),
          "options", List.of(verification.get("hash")), "maxAttempts", DIGITS)));
    } else {
      Map<String, String> verification = start("smsotp", phone);
      reply(exchange, 200, data(Map.of("verificationId", verification.get("id"),
          "timeout", TIMEOUT_SECONDS, "maxCalls", 3)));
    }
  }

  /** A NOTP verification is called from callerLine; the SDK matches the hash of id + its last digits. */
  private Map<String, String> start(String type, String phone) {
    Map<String, String> verification = new ConcurrentHashMap<>();
    verification.put("id", UUID.randomUUID().toString());
    verification.put("status", "started");
    if (type.equals("notp")) {
      verification.put("caller", callerLine);
      verification.put("hash", sha256(verification.get("id")
          + callerLine.substring(callerLine.length() - DIGITS)));
    } else {
      verification.put("otp", String.format("%06d", random.nextInt(1_000_000)));
    }
    verifications.put(verification.get("id"), verification);
    latestByPhone.put(phone + "/" + type, verification);
    return verification;
  }

  private static String string(JsonObject object, String key) {
    return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
  }

  private static Map<String, Object> data(Object data) {
    return Map.of("code", 200, "response", Map.of("data", data));
  }

  private static void fail(HttpExchange exchange, int status, int code, String message) throws IOException {
    reply(exchange, status, Map.of("code", status,
        "response", Map.of("error", Map.of("code", code, "message", message, "error", message))));
  }

  private static void reply(HttpExchange exchange, int status, Map<String, Object> envelope)
      throws IOException {
    byte[] bytes = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String sha256(String input) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
