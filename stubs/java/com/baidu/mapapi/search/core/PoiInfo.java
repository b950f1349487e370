/*
 * Stand-in for the Baidu search SDK's PoiInfo (not served by any registry): one point of interest
 * near a searched position.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
}
