// Stand-in for androidx.ads:ads-identifier's AdvertisingIdInfo (see AdvertisingIdClient beside it).
package androidx.ads.identifier;

public final class AdvertisingIdInfo {
    private final String id;

    AdvertisingIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
