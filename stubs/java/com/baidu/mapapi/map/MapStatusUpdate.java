/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not served by any registry): carries the
 * status the map moves to.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    private final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    MapStatus getMapStatus() {
        return mapStatus;
    }
}
