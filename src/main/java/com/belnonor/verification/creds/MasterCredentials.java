package com.belnonor.verification.creds;

/** The account's master key and token; requests made with them say so in Creds-Used. */
public class MasterCredentials extends Credentials {

  private final String masterKey;
  private final String masterToken;

  public MasterCredentials(String accountSid, String masterKey, String masterToken) {
    super(accountSid);
    this.masterKey = masterKey;
    this.masterToken = masterToken;
  }

  public String getMasterKey() {
    return masterKey;
  }

  public String getMasterToken() {
    return masterToken;
  }
}
