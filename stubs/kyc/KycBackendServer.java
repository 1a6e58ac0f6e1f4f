// Stand-in for the identity-check SDK's backend (the server behind app.config.HttpVerificationService): a small
// working server on 127.0.0.1. It serves the remote config it was given, keeps each verification started, the
// details and documents submitted to it and the files uploaded, and answers from what it holds.
package kyc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KycBackendServer implements AutoCloseable {

  private final HttpServer server;
  private final JSONObject config;
  /** Verifications by txnId, each with what was submitted for it. */
  public final Map<String, JSONObject> transactions = new ConcurrentHashMap<>();
  /** Uploaded files by path. */
  public final Map<String, byte[]> files = new ConcurrentHashMap<>();

  public KycBackendServer(JSONObject config) throws IOException {
    this.config = config;
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Base URL of this server, ending in "/". */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    try {
      if (path.startsWith("/files/") && exchange.getRequestMethod().equals("PUT")) {
        files.put(path, body);
        answer(exchange, 200, new JSONObject().put("path", path).put("size", body.length));
      } else if (path.equals("/v1/config")) {
        answer(exchange, 200, config);
      } else if (path.equals("/v1/verification/start")) {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String txnId = request.optString("txnId");
        if (txnId.isEmpty()) {
          answer(exchange, 400, new JSONObject().put("error", "txnId missing"));
          return;
        }
        JSONObject record = new JSONObject().put("txnId", txnId).put("module", request.opt("module"))
            .put("tag", request.opt("tag")).put("faceGroupIds", request.opt("faceGroupIds")).put("status", "started");
        transactions.put(txnId, record);
        answer(exchange, 200, record);
      } else if (path.equals("/v1/details") || path.equals("/v1/document")) {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        JSONObject record = transactions.get(request.optString("txnId"));
        if (record == null) {
          answer(exchange, 404, new JSONObject().put("error", "unknown txnId"));
          return;
        }
        synchronized (record) {
          record.put("personalDetails", request.opt("personalDetails")).put("kycDetails", request.opt("kycDetails"));
          if (path.equals("/v1/details")) {
            record.put("additionalDetails", request.opt("additionalDetails")).put("status", "details_submitted");
          } else {
            JSONArray documents = record.optJSONArray("documents");
            record.put("documents", (documents == null ? new JSONArray() : documents).put(request.opt("documentInfo")))
                .put("status", "document_submitted");
          }
          answer(exchange, 200, record);
        }
      } else {
        answer(exchange, 404, new JSONObject().put("error", "no such path: " + path));
      }
    } catch (JSONException e) {
      answer(exchange, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
    }
  }

  private static void answer(HttpExchange exchange, int status, Object json) throws IOException {
    byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
