/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): remembers the
 * drawable resource a marker icon was made from.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
