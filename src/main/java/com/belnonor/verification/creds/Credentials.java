package com.belnonor.verification.creds;

/**
 * Credentials of an account: the account SID goes into the request URLs, the rest into the
 * Authorization header (AuthInterceptor).
 */
public abstract class Credentials {

  private final String accountSid;

  Credentials(String accountSid) {
    this.accountSid = accountSid;
  }

  public static Credentials appCredential(String accountSid, String secret) {
    return new AppCredentials(accountSid, secret);
  }

  public String getAccountSid() {
    return accountSid;
  }
}
