/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): the
 * callback that LocationService hands each position to. The screens implement it under several
 * method names; each is a no-op default here, and the service calls every one of them, so each
 * implementor receives the position in the one method it overrides. A failed one-shot request
 * (LocationService.requestLocation) delivers null.
 */
package com.xjh.location.callback;

import android.location.Location;

public interface LocationCallback {
    default void onLocationChanged(Location location) {
    }

    default void onLocationResult(Location location) {
    }

    default void onLocation(Location location) {
    }

    default void onLocationReceived(Location location) {
    }

    default void onLocationUpdate(Location location) {
    }
}
