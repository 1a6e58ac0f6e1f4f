package com.calveria.android.request;

/** A request whose server certificate issuer is watched: a change from the one last seen calls for a new signature. */
public abstract class SecureRequest extends BaseRequest {
}
