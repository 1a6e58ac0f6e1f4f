/*
 * Template for verification apps. verify runs the subclass checks, parses the number, records the
 * parameters and then lets the subclass send the request. The getters expose the shared state that
 * flows read back through the VerificationApp interface.
 */
package com.belnonor.verification;

import android.content.Context;

import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.exceptions.InvalidAppSettings;
import com.belnonor.verification.exceptions.InvalidCredentialType;
import com.belnonor.verification.exceptions.InvalidPhoneNumberException;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;
import com.belnonor.verification.verification_apps.VerificationApp;

public abstract class BaseVerificationApp implements VerificationApp {

  protected String id;
  protected Context context;
  protected AppSettings appSettings;
  protected Credentials credentials;
  protected VerificationParams verificationParams;

  protected abstract void checkPermissions()
    throws PermissionNotGrantedException;

  protected abstract void checkParams(VerificationParams params);

  protected abstract void sendVerification(
    ValidatedPhoneNumber validatedPhoneNumber
  );

  protected abstract void validateAppSettings() throws InvalidAppSettings;

  protected abstract void validateCredentials() throws InvalidCredentialType;

  @Override
  public AppSettings getAppSettings() {
    return appSettings;
  }

  @Override
  public Context getContext() {
    return context;
  }

  @Override
  public Credentials getCredentials() {
    return credentials;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public VerificationParams getVerificationParams() {
    return verificationParams;
  }

  @Override
  public void verify(String phoneNumber, VerificationParams params)
    throws InvalidPhoneNumberException,
    PermissionNotGrantedException,
    InvalidCredentialType,
    InvalidAppSettings {
    // The checks run in this fixed order, and any exception stops the call before the number is
    // parsed. A rejected call therefore sends nothing and leaves verificationParams at its earlier
    // value.
    checkPermissions();
    checkParams(params);
    validateCredentials();
    validateAppSettings();

    ValidatedPhoneNumber vpn = ValidatedPhoneNumber.parse(phoneNumber);
    // Stored before sendVerification because the flows and response handlers read the listener,
    // timeout and other settings through getVerificationParams.
    verificationParams = params;

    sendVerification(vpn);
  }
}
