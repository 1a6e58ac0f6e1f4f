package com.belnonor.verification;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import org.xbill.DNS.Lookup;

class CustomDnsResolver implements j20.q_2 {
    // Public resolvers are tried first, the system default resolver last.
    private void initResolvers() {
        try {
            t40.q_2 systemResolver = Lookup.e();
            t40.v_2 googlePublicDns = new t40.v_2("8.8.8.8");
            t40.v_2 googlePublicDns2 = new t40.v_2("8.8.4.4");
            t40.v_2 route53Dns = new t40.v_2("205.251.198.30");
            Lookup.n(new t40.h_2(new t40.q_2[] {googlePublicDns, googlePublicDns2, route53Dns, systemResolver}));
        } catch (UnknownHostException e) {
            Log.w("nOTP/1.7.0", "DNS: Couldn't initialize custom resolvers" + e.getMessage());
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        initResolvers();

        try {
            return Collections.singletonList(t40.a_2.e(hostname));
        } catch (UnknownHostException e) {
            Log.w("nOTP/1.7.0", "DNS: UnknownHostException: " + e.getMessage());
            throw new UnknownHostException();
        }
    }

}
