/*
 * Value holder for one outgoing call, with no setters. HttpSender turns it into an OkHttp request,
 * and its credentials go to the AuthInterceptor that authorizes and signs the request.
 */
package com.belnonor.verification;

import com.belnonor.verification.creds.Credentials;

class HttpRequest {

  private Credentials credentials;
  private String body;
  private HttpMethod method;
  private String url;

  HttpRequest(
    String url,
    String body,
    HttpMethod method,
    Credentials credentials
  ) {
    this.url = url;
    this.body = body;
    this.method = method;
    this.credentials = credentials;
  }

  protected String getUrl() {
    return url;
  }

  protected HttpMethod getMethod() {
    return method;
  }

  protected String getBody() {
    return body;
  }

  protected Credentials getCredentials() {
    return credentials;
  }
}
