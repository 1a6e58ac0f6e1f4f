package com.belnonor.verification;

import com.belnonor.verification.constant.Constants;

import j20.a0_2;
import j20.c0_2;
import j20.d0_2;

import java.util.concurrent.TimeUnit;

/**
 * Builds a new client with its own interceptors for each request, so no interceptor state is
 * shared between calls.
 */
class HttpSender {

  protected static void send(HttpRequest request, j20.f_2 responseCallback) {
    NetworkInterceptor interceptor = new NetworkInterceptor();
    a0_2 client = new a0_2.a_2()
      .Y(false)
      .X(5000L, TimeUnit.MILLISECONDS)
      .c0(5000L, TimeUnit.MILLISECONDS)
      .g(10L, TimeUnit.SECONDS)
      .a(new AuthInterceptor(request.getCredentials()))
      .l(interceptor)
      .c();

    // The body is encoded for every request, so getBody() must not return null.
    d0_2 body = d0_2.f(
      Constants.JSON,
      request.getBody().getBytes()
    );

    c0_2.a_2 requestBuilder = new c0_2.a_2()
            .n(request.getUrl());

    // Only POST and PUT attach the body. The default branch leaves the builder unchanged.
    switch (request.getMethod()) {
      case POST:
        requestBuilder = requestBuilder
                .h(body);
        break;
      case PUT:
        requestBuilder = requestBuilder
                .i(body);
        break;
      default:
        break;
    }

    client
            .d(
                    requestBuilder
                            .b()
            )
            .e2(responseCallback);
  }
}
