package com.calveria.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * What a probe found: the advertising id read through Google Play services
 * ({@link #fromContext(Context)}, {@link #readId()}), or the public address a STUN server saw.
 */
public final class ProbeResult {
    private Context context;
    private String port;
    private String ipv4Address;
    private String ipv6Address;

    public static ProbeResult fromContext(Context context) {
        ProbeResult result = new ProbeResult();
        result.context = context.getApplicationContext();
        return result;
    }

    /** The advertising id; blocks, so it is read off the main thread. */
    public String readId() throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIpv4Address() {
        return ipv4Address;
    }

    public void setIpv4Address(String ipv4Address) {
        this.ipv4Address = ipv4Address;
    }

    public String getIpv6Address() {
        return ipv6Address;
    }

    public void setIpv6Address(String ipv6Address) {
        this.ipv6Address = ipv6Address;
    }
}
