package com.calveria.android.collect;

import android.location.Location;

/** Told of each location a {@link LocationProvider} gets. */
public interface LocationListener {
    void getLocation(Location location);
}
