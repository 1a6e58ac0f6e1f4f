/*
 * Declares a location source with a settable listener, a last known fix, and calls to start, stop
 * or request updates.
 */
package com.calveria.android.collect;

import android.location.Location;

public interface LocationProvider {

    void setListener(LocationListener listener);
  
    Location getLastLocation();
  
    void startUpdates();
  
    void stopUpdates();
  
    void requestUpdate();
  }
