/*
 * Stand-in for the maker's location library (com.xjh.location, not served by any registry): the
 * facts that LocationService attaches to each android.location.Location it hands out, in the
 * extras under "location_parameter". The fix time is always set; the address parts stay empty
 * unless someone sets them (there is no address source here), so callers fall back to reverse
 * geocoding.
 */
package com.xjh.location.bean;

import java.io.Serializable;

public class LocationParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Fix time, "yyyy-MM-dd HH:mm:ss". */
    private String locTime;
    /** Fix time, "yyyy-MM-dd HH:mm:ss". */
    private String time;
    private String address;
    private String detailAddress;
    private String province;
    private String city;
    private String district;
    private String area;
    private String state;

    public String getLocTime() {
        return locTime;
    }

    public void setLocTime(String locTime) {
        this.locTime = locTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
