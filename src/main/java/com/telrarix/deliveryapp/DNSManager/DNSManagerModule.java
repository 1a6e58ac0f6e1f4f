/*
 * Exposes two methods to React Native JavaScript under the module name "DNSManagerModule".
 * checkDNSResolution resolves a hostname to an IP address string through a Promise. setDNS builds
 * a new DNS server list for the active network's link properties and reports the result through a
 * node-style Callback. Neither method keeps state beyond the application context captured at
 * construction, so calls may come in any order.
 */
package com.telrarix.deliveryapp.DNSManager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DNSManagerModule  extends ReactContextBaseJavaModule {
    /**
     * Kept so setDNS can reach the connectivity system service.
     */
    private final ReactApplicationContext reactContext;

    public DNSManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this exact string, so renaming it breaks every caller.
        return "DNSManagerModule";
    }


    @ReactMethod
    public void checkDNSResolution(String hostname, Promise promise) {
        try {
            // A literal IP string comes back without a lookup, while a hostname triggers a DNS
            // lookup that blocks the calling thread until it answers or fails.
            InetAddress address = InetAddress.getByName(hostname);
            promise.resolve(address.getHostAddress()); // e.g., "172.217.161.174"
        } catch (UnknownHostException e) {
            // The rejection code is the string "false" and the message comes from the exception,
            // so JavaScript sees error code "false" for any unresolvable name.
            promise.reject(
              String.valueOf(false),
              e.getMessage()
            );
        }
    }

    @ReactMethod
    public void setDNS(String primaryDns, String secondaryDns, Callback callback){

        try{
            ConnectivityManager connectivityManager = (ConnectivityManager)this.reactContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Only API 29 (Q) and above take this branch; older devices get the error callback
            // below.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                Network network = connectivityManager.getActiveNetwork();
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                // modify it
                List<InetAddress> dnsList = new ArrayList<>(linkProperties.getDnsServers());
                // The copied list is emptied so it ends up holding exactly primaryDns then
                // secondaryDns.
                dnsList.clear();
                dnsList.add(InetAddress.getByName(primaryDns));
                dnsList.add(InetAddress.getByName(secondaryDns));
                linkProperties.setDnsServers(dnsList);

                // Callback convention: first argument is the error (null on success), second is a
                // success boolean.
                callback.invoke(null, true);

            } else {
                // Follows the same error-first convention with success false.
                callback.invoke("Not setting DNS for Android version < 23", false);
            }
        } catch (Exception e) {
            // Any failure, such as an unresolvable primaryDns/secondaryDns or no active network, is
            // reported here, so the callback is invoked exactly once per call.
            callback.invoke(e.getMessage(), false);
        }

    }

}
