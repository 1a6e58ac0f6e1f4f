/*
 * Resolves host names for OkHttp through dnsjava instead of the platform resolver. Each lookup
 * first installs an ExtendedResolver built from three configured servers plus whatever dnsjava's
 * default resolver was at that moment. It then asks dnsjava's Address for the host and hands
 * OkHttp a one-element list.
 */
package com.belnonor.verification;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import com.belnonor.verification.constant.Constants;

import org.xbill.DNS.Address;
import org.xbill.DNS.ExtendedResolver;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;

class CustomDnsResolver implements okhttp3.Dns {
    // Public resolvers are tried first, the system default resolver last.
    private void initResolvers() {
        try {
            Resolver systemResolver = Lookup.getDefaultResolver();
            // Constants.dnsServers must hold at least three entries. A server name that cannot be
            // resolved ends in the catch below and leaves dnsjava's default resolver as it was.
            SimpleResolver googlePublicDns = new SimpleResolver(Constants.dnsServers[0]);
            SimpleResolver googlePublicDns2 = new SimpleResolver(Constants.dnsServers[1]);
            SimpleResolver route53Dns = new SimpleResolver(Constants.dnsServers[2]);
            Lookup.setDefaultResolver(new ExtendedResolver(new Resolver[] {googlePublicDns, googlePublicDns2, route53Dns, systemResolver}));
        } catch (UnknownHostException e) {
            Log.w("nOTP/1.7.0", "DNS: Couldn't initialize custom resolvers" + e.getMessage());
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        initResolvers();

        try {
            return Collections.singletonList(Address.getByName(hostname));
        } catch (UnknownHostException e) {
            Log.w("nOTP/1.7.0", "DNS: UnknownHostException: " + e.getMessage());
            // The rethrown exception carries no message, so the cause text only reaches the log.
            throw new UnknownHostException();
        }
    }

}
