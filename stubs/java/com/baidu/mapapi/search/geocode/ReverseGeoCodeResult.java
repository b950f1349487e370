/*
 * Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served by any registry). No
 * address data can be had here (see GeoCoder): the result carries the looked-up position, its
 * coordinates as the address text, empty address parts and one point of interest at that
 * position, its name and address the same text.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }

    private LatLng location;
    private String address = "";
    private AddressComponent addressDetail = new AddressComponent();
    private List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    ReverseGeoCodeResult(LatLng location, String address) {
        this.location = location;
        this.address = address;
        PoiInfo poi = new PoiInfo();
        poi.name = address;
        poi.address = address;
        poi.location = location;
        poiList.add(poi);
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    @Override
    public String toString() {
        return "ReverseGeoCodeResult{error=" + error + ", address=" + address + "}";
    }
}
