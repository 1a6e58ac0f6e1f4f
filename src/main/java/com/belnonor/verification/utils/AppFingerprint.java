package com.belnonor.verification.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * The app's fingerprint: the Base64 SHA-256 of its signing certificate. The start request carries
 * it, and the last one read is what AuthInterceptor sends as the app signature and signs bodies
 * with; before any is read, or when the package shows no certificate, both are null.
 */
public class AppFingerprint {

  private static String appSignature;

  private final Context context;

  public AppFingerprint(Context context) {
    this.context = context;
  }

  public String getFingerprint() {
    try {
      PackageInfo info = context.getPackageManager()
        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      if (info.signatures != null && info.signatures.length > 0) {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
        appSignature = Base64.encodeToString(digest, Base64.NO_WRAP);
      }
    } catch (Exception e) {
      Log.d("nOTP/1.7.0", "Fingerprint: " + e.getMessage());
    }
    return appSignature;
  }

  public static String getAppSignature() {
    return appSignature;
  }

  /** The key bodies are signed with: the app signature, which the server holds for the app. */
  public static String getSigningKey() {
    return appSignature;
  }
}
