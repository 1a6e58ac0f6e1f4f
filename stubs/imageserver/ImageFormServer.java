// Stand-in for the image upload and form submit servers whose URLs JS hands the scan screen
// (imageUploadApiUrl, submitImagesApiUrl): a JDK HTTP server on 127.0.0.1, started by the test that needs
// it. /upload keeps the posted image and answers with the URL it is kept under; /submit keeps the form
// and accepts it only when every image in it is one that was uploaded here.
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageFormServer implements AutoCloseable {
  /** A request as received: its path, the headers the app sets, and its JSON body. */
  public static final class Received {
    public final String path;
    public final String authtoken;
    public final String omsBroker;
    public final JSONObject body;

    Received(String path, String authtoken, String omsBroker, JSONObject body) {
      this.path = path;
      this.authtoken = authtoken;
      this.omsBroker = omsBroker;
      this.body = body;
    }
  }

  private final HttpServer server;
  private final Map<String, byte[]> images = new ConcurrentHashMap<>();
  private final List<Received> received = new CopyOnWriteArrayList<>();

  public ImageFormServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/upload", exchange -> handle(exchange, this::upload));
    server.createContext("/submit", exchange -> handle(exchange, this::submit));
    server.start();
  }

  public String url(String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  public List<Received> received() {
    return received;
  }

  /** The bytes of an uploaded image, by the URL the upload answered with. */
  public byte[] image(String url) {
    return images.get(url);
  }

  @Override
  public void close() {
    server.stop(0);
  }

  private interface Handler {
    JSONObject answer(JSONObject body) throws JSONException;
  }

  private void handle(HttpExchange exchange, Handler handler) throws IOException {
    int status = 200;
    JSONObject answer;
    try {
      JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      received.add(new Received(exchange.getRequestURI().getPath(),
          exchange.getRequestHeaders().getFirst("authtoken"), exchange.getRequestHeaders().getFirst("omsBroker"), body));
      answer = handler.answer(body);
    } catch (JSONException | IllegalArgumentException e) {
      status = 400;
      answer = status(400, e.getMessage());
    }
    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JSONObject upload(JSONObject body) throws JSONException {
    if (!"IMAGE".equals(body.optString("type")) || !body.has("data")) {
      return status(422, "an IMAGE with data is expected");
    }
    byte[] image = Base64.getDecoder().decode(body.getString("data"));
    String url = url("/images/" + (images.size() + 1) + ".jpg");
    images.put(url, image);
    return status(200, "uploaded").put("response", new JSONObject().put("responseUrl", url));
  }

  private JSONObject submit(JSONObject body) throws JSONException {
    JSONArray list = body.getJSONArray("images");
    for (int i = 0; i < list.length(); i++) {
      if (!images.containsKey(list.getString(i))) {
        return status(422, "image not uploaded: " + list.getString(i));
      }
    }
    return status(200, "submitted");
  }

  private static JSONObject status(int code, String message) {
    try {
      return new JSONObject().put("status", new JSONObject().put("code", code).put("message", message));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }
}
