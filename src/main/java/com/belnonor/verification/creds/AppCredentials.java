package com.belnonor.verification.creds;

/** An app's own credentials: the account SID and the app secret. */
public class AppCredentials extends Credentials {

  private final String secret;

  AppCredentials(String accountSid, String secret) {
    super(accountSid);
    this.secret = secret;
  }

  public String getId() {
    return getAccountSid();
  }

  public String getSecret() {
    return secret;
  }
}
