// Stand-in for the analytics batch endpoint that mixpanel.api.BatchEventsService posts to: a small working
// server on 127.0.0.1. It takes the "data" query parameter (a JSON array of events, plain or base64), keeps the
// events and answers with the number of events it holds, or 0 for data it cannot read.
package kyc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public final class AnalyticsBatchServer implements AutoCloseable {

  private final HttpServer server;
  /** The events received, in order. */
  public final List<Object> events = Collections.synchronizedList(new ArrayList<>());

  public AnalyticsBatchServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Base URL of the batch endpoint, ending in "/". */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/track/";
  }

  private void handle(HttpExchange exchange) throws IOException {
    String data = null;
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith("data=")) {
        data = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
      }
    }
    String answer = "0";
    if (data != null && exchange.getRequestMethod().equals("POST")) {
      try {
        JSONArray batch;
        try {
          batch = new JSONArray(data);
        } catch (JSONException notPlain) {
          batch = new JSONArray(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8));
        }
        for (int i = 0; i < batch.length(); i++) {
          events.add(batch.get(i));
        }
        answer = String.valueOf(events.size());
      } catch (JSONException | IllegalArgumentException e) {
        answer = "0";
      }
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain");
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  @Override
  public void close() {
    server.stop(0);
  }
}
