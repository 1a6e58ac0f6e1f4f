package com.belnonor.verification.verification_apps;

import android.content.Context;

import com.belnonor.verification.AppSettings;
import com.belnonor.verification.VerificationParams;
import com.belnonor.verification.creds.Credentials;
import com.belnonor.verification.exceptions.InvalidAppSettings;
import com.belnonor.verification.exceptions.InvalidCredentialType;
import com.belnonor.verification.exceptions.InvalidPhoneNumberException;
import com.belnonor.verification.exceptions.PermissionNotGrantedException;

/**
 * A configured verifier of one type, made by ExoverifyApp.BuildVerificationApp; its flows read the
 * app's id, credentials, settings, context and the params of the running verification.
 */
public interface VerificationApp {
  AppSettings getAppSettings();

  Context getContext();

  Credentials getCredentials();

  String getId();

  VerificationParams getVerificationParams();

  void verify(String phoneNumber, VerificationParams params)
    throws InvalidPhoneNumberException,
    PermissionNotGrantedException,
    InvalidCredentialType,
    InvalidAppSettings;
}
