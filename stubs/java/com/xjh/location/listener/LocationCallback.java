/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): the
 * same callback under the package some screens import; LocationService accepts either.
 */
package com.xjh.location.listener;

public interface LocationCallback extends com.xjh.location.callback.LocationCallback {
}
