package com.belnonor.verification;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request as it goes on the wire and the code that comes back.
 */
class NetworkInterceptor implements Interceptor {

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    Request request = chain.request();
    Log.d("nOTP/1.7.0", "Network: " + request.method() + " " + request.url());
    Response response = chain.proceed(request);
    Log.d("nOTP/1.7.0", "Network: " + response.code() + " for " + request.url());
    return response;
  }
}
