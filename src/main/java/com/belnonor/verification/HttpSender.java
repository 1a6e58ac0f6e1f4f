/*
 * Sends one HttpRequest asynchronously, using a fresh OkHttp client for each call. Each client
 * carries the request's credentials for AuthInterceptor, a network interceptor and a custom DNS
 * resolver. Results reach the given callback on an OkHttp background thread, which is why
 * ResponseCallback posts its work to a main-thread Handler.
 */
package com.belnonor.verification;

import com.belnonor.verification.constant.Constants;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

class HttpSender {

  protected static void send(HttpRequest request, Callback responseCallback) {
    NetworkInterceptor interceptor = new NetworkInterceptor();
    // Connection failures are not retried. Reads and writes time out after 5 s and connecting
    // after 10 s. OkHttp runs the application-level AuthInterceptor before any network
    // interceptor.
    OkHttpClient client = new OkHttpClient.Builder()
      .retryOnConnectionFailure(false)
      .readTimeout(5000L, TimeUnit.MILLISECONDS)
      .writeTimeout(5000L, TimeUnit.MILLISECONDS)
      .connectTimeout(10L, TimeUnit.SECONDS)
      .addInterceptor(new AuthInterceptor(request.getCredentials()))
      .addNetworkInterceptor(interceptor)
      .dns(new CustomDnsResolver())
      .build();

    RequestBody body = RequestBody.create(
      Constants.JSON,
      request.getBody().getBytes()
    );

    Request.Builder requestBuilder = new Request.Builder()
            .url(request.getUrl());

    // The default branch is reached only by a method not listed here, and then the builder keeps
    // OkHttp's default GET without the body.
    switch (request.getMethod()) {
      case POST:
        requestBuilder = requestBuilder
                .post(body);
        break;
      case PUT:
        requestBuilder = requestBuilder
                .put(body);
        break;
      default:
        break;
    }

    client
            .newCall(
                    requestBuilder
                            .build()
            )
            .enqueue(responseCallback);
  }
}
