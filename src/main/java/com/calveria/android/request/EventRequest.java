/*
 * Sends an event as a form request and folds the server's reply into a settings object. A caller
 * fills it through setBody, setUrl, setParams, setVersion, addHeaders and setSettings, and the
 * getters then report those values. getParams packs the params map into a single JSON string under
 * one key. onResponse copies flags from the reply into the settings and keeps old values for keys
 * the reply lacks. The maps from getHeaders and getParams are held by this object and reused
 * across calls.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.crypto.DigestEncoder;
import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.LogManager;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventRequest extends BaseRequest {
  private static final int KEY = 0x96b4;
  private static final int MODULUS = 0xffff;

  private final LogManager logger;
  private final String path;
  private final String name;
  private final String token;
  /**
   * This map lasts as long as the request. It starts with one entry from the constructor, grows
   * through addHeaders and getHeaders, and is the very map that getHeaders hands out.
   */
  private final HashMap<String, String> headers;
  private String body;
  private Map<String, Object> params;
  private String url;
  private String version;
  private com.calveria.android.internal.JsonFlattener settings;
  /**
   * getParams clears and refills this map on each call, so a map it returned earlier changes on
   * the next call.
   */
  private final HashMap<String, Object> result = new HashMap<String, Object>();

  /** Instantiates a new EventRequest. */
  public EventRequest(
      String eventName,
      String body,
      String apiKey,
      LogManager logger,
      DigestEncoder digestEncoder,
      NativeUtils nativeUtils,
      String appName) {
    this.path = body;
    this.name = eventName;
    this.token = apiKey;
    this.logger = logger;
    this.headers = new HashMap<String, String>();
    headers.put(decode(""), decode(""));
    JSONObject param = new JSONObject();
  }

  public final void setBody(String event) {
    body = event;
  }

  /** The flags the answers update: the session's own. */
  public final void setSettings(JsonFlattener settings) {
    this.settings = settings;
  }

  public final void setUrl(String url) {
    this.url = url;
  }

  @Override
  public final void onResponse(String response) {
    try {
      // Only this constructor can throw JSONException here, because the opt getters return
      // defaults instead, so a parse failure leaves settings untouched.
      JSONObject jsonObject = new JSONObject(response);
      String status = jsonObject.optString(decode(""), decode(""));
      // If setSettings was never called, a fresh object is created and kept, and later replies
      // update that one.
      if (settings == null) {
        settings = new com.calveria.android.internal.JsonFlattener();
      }
      // Each flag falls back to its current settings value. For example, with debug true and no
      // debug key in the reply, debug stays true.
      boolean trackingEnabled =
              jsonObject.optBoolean(decode(""), settings.trackingEnabled);
      boolean encrypted =
              jsonObject.optBoolean(decode(""), settings.encrypted);
      boolean debug =
              jsonObject.optBoolean(decode(""), settings.debug);
      long lastSync =
              jsonObject.optLong(decode(""), settings.lastSync);
      boolean valid =
              jsonObject.optBoolean(decode(""), settings.valid);

      // The flags are written in place on the shared object before the status check, so they
      // change whether or not the status matches.
      settings.trackingEnabled = trackingEnabled;
      settings.encrypted = encrypted;
      settings.debug = debug;
      settings.lastSync = lastSync;
      settings.valid = valid;

      if (!status.equals(decode(""))) {
        Throwable t = new Throwable(jsonObject.optString(decode("")));
        ShieldException e = ShieldException.unexpectedError(t);
        return;
      } else {
        JSONObject data = jsonObject.optJSONObject(decode(""));
      }
    } catch (JSONException e) {
      ShieldException ex = ShieldException.unexpectedError(e);
      ErrorLogger.getInstance().error(e);
    }
  }

  @Override
  public final String getName() {
    return this.name;
  }

  @Override
  public final void onError(ShieldException e) {
    if (e.kind == ShieldException.Kind.HTTP) {
      logger.error(e, decode(""), e.message, e.body);
    } else {
      logger.error(e, e.message);
    }
  }

  @Override
  public final HashMap<String, String> getHeaders() {
    // The createHeaders entries are merged into the kept map on every call. They overwrite
    // same-named entries from addHeaders or the constructor.
    headers.putAll(createHeaders(name, token));
    return headers;
  }

  @Override
  public final String getBody() {
    return body;
  }

  @Override
  public final String getUrl() {
    return url;
  }

  @Override
  public final ReportType getType() {
    return ReportType.EVENT;
  }

  @Override
  public final ReportFormat getFormat() {
    return ReportFormat.FORM;
  }

  @Override
  public final Map<String, Object> getParams() {
    String jsonBody = decode("");
    try {
      JSONObject json = new JSONObject();
      // If params was never set, this loop throws, the catch logs the error, and jsonBody keeps
      // its starting value.
      for (Map.Entry<String, Object> entry : params.entrySet()) {
        if (entry.getValue() != null) {
          json.put(entry.getKey(), entry.getValue());
        } else {
          // JSONObject.NULL keeps the key in the JSON; putting a plain null would remove the key.
          json.put(entry.getKey(), JSONObject.NULL);
        }
      }
      jsonBody = json.toString();
    } catch (Exception e) {
      logger.error(e, decode(""));
    }

    result.clear();
    // The map ends up with one entry whose value is the JSON text; for example, params {a=1,
    // b=null} gives {"a":1,"b":null}.
    result.put(decode(""), jsonBody);

    return result;
  }

  public final void addHeaders(HashMap<String, String> header) {
    // These entries overwrite same-named ones already kept, and the next getHeaders call may
    // overwrite them in turn.
    headers.putAll(header);
  }

  public final void setParams(Map<String, Object> param) {
    this.params = param;
  }

  @Override
  public final String getVersion() {
    return version;
  }

  public final void setVersion(String version) {
    this.version = version;
  }

  /** Decodes an obfuscated string literal. */
  public static String decode(String s) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      builder.append((char) (i % MODULUS ^ (s.charAt(i) ^ KEY)));
    }
    return builder.toString();
  }
}
