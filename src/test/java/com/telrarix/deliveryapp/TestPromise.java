package com.telrarix.deliveryapp;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** A promise as the JS side holds it: keeps the first settlement, as React Native's own does. */
public class TestPromise implements Promise {
  public boolean settled;
  public boolean rejected;
  public Object value;
  public String code;
  public String message;

  @Override
  public void resolve(Object value) {
    if (!settled) {
      settled = true;
      this.value = value;
    }
  }

  private void fail(String code, String message, Throwable error) {
    if (!settled) {
      settled = rejected = true;
      this.code = code;
      this.message = message != null || error == null ? message : error.getMessage();
    }
  }

  @Override public void reject(String code, String message) { fail(code, message, null); }
  @Override public void reject(String code, Throwable error) { fail(code, null, error); }
  @Override public void reject(String code, String message, Throwable error) { fail(code, message, error); }
  @Override public void reject(Throwable error) { fail(null, null, error); }
  @Override public void reject(Throwable error, WritableMap userInfo) { fail(null, null, error); }
  @Override public void reject(String code, WritableMap userInfo) { fail(code, null, null); }
  @Override public void reject(String code, Throwable error, WritableMap userInfo) { fail(code, null, error); }
  @Override public void reject(String code, String message, WritableMap userInfo) { fail(code, message, null); }
  @Override public void reject(String code, String message, Throwable error, WritableMap userInfo) { fail(code, message, error); }
  @Override public void reject(String message) { fail(null, message, null); }
}
