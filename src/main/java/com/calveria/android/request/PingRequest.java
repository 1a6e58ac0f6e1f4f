/*
 * Describes a ping report. Its URL is formatted from appId and a mode of 0 or 1 chosen through
 * setMode. The body and version come from setters, and params are an empty map. Replies are
 * ignored, and failures go only to ErrorLogger.
 */
package com.calveria.android.request;

import com.calveria.android.ShieldException;
import com.calveria.android.logging.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

public final class PingRequest extends BaseRequest {
  private static final int KEY = 0x5f55;
  private static final int MODULUS = 0xffff;

  private final String appId;
  private final String name;
  private final String token;
  private String version;
  private int mode = 0;
  private String body;

  public PingRequest(String responsePath, String apiKey, String appId) {
    this.appId = appId;
    this.name = responsePath;
    token = apiKey;
  }

  public final void setBody(String body) {
    this.body = body;
  }

  public final void setVersion(String version) {
    this.version = version;
  }

  @Override
  public final void onResponse(String response) {
    // Nothing to process.
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public final void onError(ShieldException e) {
    ErrorLogger.getInstance().error(e);
  }

  @Override
  public final HashMap<String, String> getHeaders() {
    // Headers are built from name and appId, and each call returns a new map.
    return new HashMap<>(createHeaders(name, appId));
  }

  @Override
  public final String getBody() {
    return body;
  }

  @Override
  public final String getUrl() {
    // mode stays 0 until setMode(true) sets it to 1, so the URL follows the last setMode call;
    // appId is the first format argument and mode the second.
    return String.format(decode(""), appId, mode);
  }

  @Override
  public final ReportType getType() {
    return ReportType.PING;
  }

  @Override
  public final ReportFormat getFormat() {
    return ReportFormat.FORM;
  }

  @Override
  public final Map<String, Object> getParams() {
    // A new empty map on every call, so a caller's additions never carry over to later calls.
    return new HashMap<>();
  }

  @Override
  public final String getVersion() {
    return version;
  }

  public final void setMode(boolean success) {
    if (success) {
      mode = 1;
    } else {
      mode = 0;
    }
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
