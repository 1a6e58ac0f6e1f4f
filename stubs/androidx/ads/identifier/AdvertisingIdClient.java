// Stand-in for androidx.ads:ads-identifier's AdvertisingIdClient (that library is not served by the registries this
// project reaches). It plays a device with no advertising-id provider app installed, as under Robolectric.
package androidx.ads.identifier;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static boolean isAdvertisingIdProviderAvailable(Context context) {
        return false;
    }

    public static ListenableFuture<AdvertisingIdInfo> getAdvertisingIdInfo(Context context) {
        throw new IllegalStateException("No advertising id provider on this device");
    }
}
