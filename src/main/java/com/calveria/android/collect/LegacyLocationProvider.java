package com.calveria.android.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/** Locations from the platform's LocationManager (GPS and network), for devices without Google Play services. */
@SuppressLint("MissingPermission")
public final class LegacyLocationProvider implements LocationProvider {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager manager;
    private final android.location.LocationListener updates = this::onUpdate;
    private LocationListener listener;
    private Location last;

    public LegacyLocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public Location getLastLocation() {
        if (last != null) {
            return last;
        }
        Location best = null;
        for (String provider : PROVIDERS) {
            try {
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (best == null || known.getTime() > best.getTime())) {
                    best = known;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        return best;
    }

    @Override
    public void startUpdates() {
        for (String provider : PROVIDERS) {
            try {
                manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
    }

    @Override
    public void stopUpdates() {
        manager.removeUpdates(updates);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void requestUpdate() {
        try {
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ignored) {
        }
    }

    private void onUpdate(Location location) {
        last = location;
        if (listener != null) {
            listener.getLocation(location);
        }
    }
}
