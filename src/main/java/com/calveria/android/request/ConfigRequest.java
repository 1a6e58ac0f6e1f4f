/*
 * Describes one configuration fetch: the constructor fixes the endpoint name, key, token and
 * timestamp choice, and the getters build the request from them. The result is left in the public
 * response or exception fields. onResponse parses the reply as JSON and clears exception. onError
 * stores the failure instead.
 */
package com.calveria.android.request;

import com.calveria.android.Shield;
import com.calveria.android.ShieldException;
import com.calveria.android.internal.LogManager;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ConfigRequest extends BaseRequest {
  private static final int KEY = 0x99ad;

  public JSONObject response;
  public ShieldException exception;
  private final LogManager logger;
  private final String path;
  private final String name;
  private String version;
  private final String token;
  private final String expected;
  private boolean useTimestamp;

  /** Instantiates a new ConfigRequest. */
  public ConfigRequest(
      String configEndpoint,
      String body,
      String configKey,
      boolean hasTimeParam,
      LogManager logger,
      String apiKey) {
    new HashMap<>();
    this.name = configEndpoint;
    this.path = body;
    this.expected = configKey;
    this.logger = logger;
    this.useTimestamp = hasTimeParam;
    this.token = apiKey;
  }

  @Override
  public final void onResponse(String configResponse) {
    // exception is cleared before the parse, so if parsing fails, response keeps its earlier value
    // while exception holds the wrapped cause.
    try {
      LogManager.forLevel(Shield.LOG_LEVEL).debug(configResponse, new Object[0]);
      this.exception = null;
      ErrorLogger.getInstance().debug(configResponse, new Object[0]);
      this.response = new JSONObject(configResponse);
    } catch (Exception e) {
      this.exception = ShieldException.unexpectedError(e);
    }
  }

  @Override
  public final String getName() {
    return this.name;
  }

  @Override
  public final void onError(ShieldException e) {
    // HTTP failures are logged with the message and response body as extra arguments, and other
    // kinds with the message only; either way the exception is kept for the caller.
    if (e.kind == ShieldException.Kind.HTTP) {
      logger.error(e, decode(""), e.message, e.body);
    } else {
      logger.error(e, e.message);
    }
    exception = e;
  }

  @Override
  public final HashMap<String, String> getHeaders() {
    // Each call returns a new map built from createHeaders, so a caller's edits never reach later
    // calls.
    return new HashMap<>(createHeaders(name, token));
  }

  @Override
  public final String getBody() {
    // The key is compared ignoring case, so it matches in any letter case.
    if (decode("").equalsIgnoreCase(expected)) {
      return decode("");
    }
    return decode("");
  }

  @Override
  public final String getUrl() {
    String requestUrl;
    if (useTimestamp) {
      requestUrl = decode("");
      // The millisecond time is appended to the pattern text itself before formatting, with name
      // as the format argument; a time of 12345 adds those digits to the URL.
      requestUrl = String.format(requestUrl + System.currentTimeMillis(), this.name);
    } else {
      requestUrl = decode("");
      requestUrl = String.format(requestUrl, this.name);
    }
    return requestUrl;
  }

  @Override
  public final ReportType getType() {
    return ReportType.CONFIG;
  }

  @Override
  public final ReportFormat getFormat() {
    return null;
  }

  @Override
  public final Map<String, Object> getParams() {
    return null;
  }

  @Override
  public final String getVersion() {
    return version;
  }

  /** Decodes an obfuscated string literal. */
  public static String decode(String s) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      builder.append((char) (s.charAt(i) ^ KEY));
    }
    return builder.toString();
  }
}
