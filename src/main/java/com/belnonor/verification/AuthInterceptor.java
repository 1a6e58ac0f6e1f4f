/*
 * Adds authentication and app-identity headers to each outgoing OkHttp request. intercept reads
 * the request body as UTF-8 text. buildHeaders then combines the Basic credentials from
 * buildAuthHeaders with fixed client headers and, when an app signature is available, an
 * HMAC-SHA256 of that exact body. The request is rebuilt with only these headers and passed down
 * the chain. The credentials are fixed for the life of the instance, and HttpSender creates a new
 * instance for every request.
 */
package com.belnonor.verification;

import android.util.Base64;
import android.util.Log;

import com.belnonor.verification.creds.AppCredentials;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.creds.MasterCredentials;
import com.belnonor.verification.utils.AppFingerprint;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class AuthInterceptor implements Interceptor {

  private Credentials credentials;

  AuthInterceptor(Credentials credentials) {
    this.credentials = credentials;
  }

  /**
   * Computes HMAC-SHA256 over the UTF-8 bytes of data, keyed with the UTF-8 bytes of secret, and
   * returns it Base64-encoded without line breaks so it fits in one header value. On any exception
   * the message is logged and an empty string is returned.
   */
  private String sign(String secret, String data) {
    try {
      String algorithm = "HmacSHA256";
      Mac hmac = Mac.getInstance(algorithm);
      SecretKeySpec keySpec = new SecretKeySpec(
        secret.getBytes("UTF-8"),
        algorithm
      );

      hmac.init(keySpec);

      byte[] rawSig = hmac.doFinal(data.getBytes("UTF-8"));
      return Base64.encodeToString(rawSig, Base64.NO_WRAP);
    } catch (Exception e) {
      String TAG = "nOTP/1.7.0";
      Log.d(TAG, "Exception while calculating checksum: " + e.getMessage());
    }
    return "";
  }

  /**
   * Picks the Basic credentials by type. AppCredentials supply id and secret. Any other type is
   * cast to MasterCredentials, which throws ClassCastException for a third type, and the request
   * is also marked with Creds-Used: master.
   */
  private Map<String, String> buildAuthHeaders(Credentials creds) {
    Map<String, String> authHeaders = new HashMap<>();
    String username;
    String password;
    if (creds instanceof AppCredentials) {
      AppCredentials ps = (AppCredentials) creds;
      username = ps.getId();
      password = ps.getSecret();
    } else {
      authHeaders.put("Creds-Used", "master");
      MasterCredentials ms = (MasterCredentials) creds;
      username = ms.getMasterKey();
      password = ms.getMasterToken();
    }
    String auth = okhttp3.Credentials.basic(username, password);
    authHeaders.put("Authorization", auth);
    return authHeaders;
  }

  private Map<String, String> buildHeaders(Credentials creds, String body) {
    Map<String, String> headers = new HashMap<>();
    headers.putAll(buildAuthHeaders(creds));

    headers.put("User-Agent", "VerificationSdk/1.0");
    headers.put("version", "2.0.1");

    String base64Sha256AppSig = AppFingerprint.getAppSignature();
    // The fingerprint is only added together with the app signature, so when getAppSignature
    // returns null neither header is set.
    if (base64Sha256AppSig != null) {
      String sig = sign(AppFingerprint.getSigningKey(), body);
      headers.put(
        "Verification-Fingerprint",
        sig
      );
      headers.put(
        "Verification-App-Signature",
        base64Sha256AppSig
      );
    }
    return headers;
  }

  @Override
  public Response intercept(Interceptor.Chain chain)
    throws IOException {
    Request originalRequest = chain.request();
    // The body is written into a separate buffer only to get its exact text for signing.
    okio.Buffer buffer = new okio.Buffer();
    originalRequest.body().writeTo(buffer);
    String body = buffer.readUtf8();

    Map<String, String> headersMap = buildHeaders(credentials, body);
    okhttp3.Headers headers = okhttp3.Headers.of(headersMap);

    // Request.Builder.headers replaces every header on the request, so from here on only the map
    // built above is carried forward.
    Response response = chain.proceed(
      originalRequest
        .newBuilder()
        .headers(headers)
        .build()
    );
    String TAG = "nOTP/1.7.0";
    Log.d(TAG, "CustomInterceptor: Response code: " + response.code());

    return response;
  }
}
