/*
 * Holds one permitted attendance area in read-only fields; bdyj picks which of province, city or
 * area is compared, using the codes documented on it.
 */
package com.ixlevel.work.kq.domain;

/**
 * 允许考勤的区域（考勤方式为考勤区域时）
 */
public class AddressVo {
    /**
     * 区域名称
     */
    private String addr;
    /**
     * 比对依据：1省，2市，3区县
     */
    private int bdyj;
    private String province;
    private String city;
    private String area;

    public String getAddr() {
        return addr;
    }

    public int getBdyj() {
        return bdyj;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }
}
