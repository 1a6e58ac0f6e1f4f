// Stand-in for the engagement SDK's backend: a small working server on 127.0.0.1 (see the class comment).
package sdkbackend;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tananaev.jsonpatch.JsonPatchFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the engagement SDK's backend (the service behind plotline.sdk.UserSession) on
 * 127.0.0.1. It is started with a JSON file holding "init" (the config the init call hands out)
 * and "content" (per campaign id: what fetchEligibleContent gives for it). It keeps every posted
 * body and its headers by path, answers init from the file (as a JSON patch when the caller sends
 * the body it already holds), answers fetchEligibleContent with the content of the first asked
 * campaign it holds, answers a tracked action of a journey's flow with the journey's next flow
 * ("nextFlow" in the file, by the flow id), and hands out upload URLs on itself, keeping what is
 * uploaded there.
 */
public class SdkBackend {
    public final JSONObject config;
    public final Map<String, List<JSONObject>> posted = new HashMap<>();
    public final Map<String, List<Map<String, String>>> headers = new HashMap<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private HttpServer server;
    private String baseUrl;

    public SdkBackend(Path configFile) throws IOException, JSONException {
        config = new JSONObject(new String(Files.readAllBytes(configFile), StandardCharsets.UTF_8));
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The bodies posted to a path such as "events", oldest first. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(posted.containsKey(path) ? posted.get(path) : new ArrayList<>());
    }

    /** The headers of each call to a path, names in lower case. */
    public synchronized List<Map<String, String>> headersOf(String path) {
        return new ArrayList<>(headers.containsKey(path) ? headers.get(path) : new ArrayList<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        String reply;
        try {
            if (path.startsWith("uploads/") && exchange.getRequestMethod().equals("PUT")) {
                synchronized (this) { uploads.put(path.substring("uploads/".length()), body); }
                reply = "";
            } else {
                JSONObject json = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
                keep(path, json, exchange);
                reply = answer(path, json).toString();
            }
        } catch (Exception e) {
            status = 400;
            reply = "{\"status\":\"error\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) { os.write(out); }
    }

    private synchronized void keep(String path, JSONObject json, HttpExchange exchange) {
        if (!posted.containsKey(path)) { posted.put(path, new ArrayList<>()); headers.put(path, new ArrayList<>()); }
        posted.get(path).add(json);
        Map<String, String> h = new HashMap<>();
        for (String name : exchange.getRequestHeaders().keySet()) h.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        headers.get(path).add(h);
    }

    private JSONObject answer(String path, JSONObject json) throws JSONException {
        switch (path) {
            case "init":
                JSONObject init = config.getJSONObject("init");
                if (json.has("oldResponseBody")) {
                    String patch = new JsonPatchFactory().create(JsonParser.parseString(json.getString("oldResponseBody")),
                            JsonParser.parseString(init.toString())).toString();
                    return new JSONObject().put("data", new JSONObject().put("patchString", patch));
                }
                return new JSONObject().put("data", init);
            case "eligible-content":
                return new JSONObject().put("data", eligible(json));
            case "track-action":
                JSONObject next = config.has("nextFlow") ? config.getJSONObject("nextFlow").optJSONObject(json.optString("flowId")) : null;
                if (next == null || !json.has("journeyId")) return new JSONObject().put("status", "success");
                return new JSONObject().put("data", new JSONObject().put("nextFlow", next));
            case "upload-url":
                String key = "pages/" + json.getString("clientPageId").replaceAll("[^A-Za-z0-9_-]", "_") + "-" + received(path).size() + ".png";
                return new JSONObject().put("data", new JSONObject().put("url", baseUrl + "uploads/" + key).put("key", key));
            default:
                return new JSONObject().put("status", "success");
        }
    }

    /** The content of the first asked campaign this backend holds: journeys, flows, then studies. */
    private JSONObject eligible(JSONObject ask) throws JSONException {
        JSONObject content = config.optJSONObject("content");
        List<String> ids = new ArrayList<>();
        for (String list : new String[]{"journeyIds", "flowIds", "studyIds"}) {
            JSONArray a = ask.optJSONArray(list);
            for (int i = 0; a != null && i < a.length(); i++) ids.add(a.getString(i));
            JSONArray journeyFlows = ask.optJSONArray("journeyFlowIds");
            for (int i = 0; list.equals("flowIds") && journeyFlows != null && i < journeyFlows.length(); i++) {
                ids.add(journeyFlows.getJSONObject(i).getString("flowId"));
            }
        }
        for (String id : ids) {
            if (content != null && content.has(id)) return content.getJSONObject(id);
        }
        return new JSONObject().put("campaignType", "NONE");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
