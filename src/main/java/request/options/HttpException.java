/*
 * An IOException that carries the HTTP status code of a failed request and adds that code to its
 * message.
 */
package request.options;

import java.io.IOException;

/**
 * Thrown when an Http request fails with an Unsuccessful Status Code.
 */
public final class HttpException extends IOException {
  private static final long serialVersionUID = 1;
  private final int statusCode;

  public HttpException(int statusCode) {
    this("Http request failed", statusCode);
  }

  public HttpException(String message, int statusCode) {
    this(message, statusCode, null);
  }

  public HttpException(String message, int statusCode, Throwable cause) {
    // With the default message and code 404, the message becomes "Http request failed, status
    // code: 404".
    super(message + ", status code: " + statusCode, cause);
    this.statusCode = statusCode;
  }

}
