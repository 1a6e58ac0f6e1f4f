package com.calveria.android.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/** Locations from Google Play services' fused location provider. */
@SuppressLint("MissingPermission")
public final class FusedLocationProvider implements LocationProvider {
    private final FusedLocationProviderClient client;
    private final LocationCallback updates = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            onUpdate(result.getLastLocation());
        }
    };
    private LocationListener listener;
    private Location last;

    public FusedLocationProvider(Context context) {
        client = LocationServices.getFusedLocationProviderClient(context);
    }

    @Override
    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public Location getLastLocation() {
        return last;
    }

    @Override
    public void startUpdates() {
        try {
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 1000L).build();
            client.requestLocationUpdates(request, updates, Looper.getMainLooper());
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void stopUpdates() {
        client.removeLocationUpdates(updates);
    }

    @Override
    public void requestUpdate() {
        try {
            client.getLastLocation().addOnSuccessListener(this::onUpdate);
        } catch (SecurityException ignored) {
        }
    }

    private void onUpdate(Location location) {
        if (location == null) {
            return;
        }
        last = location;
        if (listener != null) {
            listener.getLocation(location);
        }
    }
}
