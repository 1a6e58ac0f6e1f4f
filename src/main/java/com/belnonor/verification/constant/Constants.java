package com.belnonor.verification.constant;

import okhttp3.MediaType;

/**
 * Values shared by the flows and the HTTP sender, and the settings that say where requests go.
 */
public class Constants {

  public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

  /**
   * Scheme and host (and port) that replace the host written in each flow's URLs; null keeps the
   * written one.
   */
  public static String baseUrl = null;

  /** The DNS servers CustomDnsResolver asks first, before the system's resolver. */
  public static String[] dnsServers = {"8.8.8.8", "8.8.4.4", "205.251.198.30"};

  public static String host(String written) {
    return baseUrl == null ? written : baseUrl;
  }
}
