/*
 * Read-only attendance rule with getters only. wzlx selects which location data applies: latitude
 * and longitude for a check point, or kqqy for areas. kqlx carries noKqlx when attendance is not
 * allowed.
 */
package com.ixlevel.work.kq.domain;

import java.util.List;

/**
 * 考勤规则（getKqCs）：考勤方式、每天考勤次数、本次考勤类型、是否填写日志、考勤点和考勤区域
 */
public class KqData {
    /**
     * 考勤方式：0拍照，1考勤点，2考勤区域
     */
    private int wzlx;
    /**
     * 每天考勤次数
     */
    private int kqcs;
    /**
     * 本次考勤类型，如 上班签到；不允许考勤时为 noKqlx
     */
    private String kqlx;
    /**
     * 是否需要填写日志
     */
    private boolean addRemark;
    /**
     * 考勤点坐标
     */
    private double latitude;
    private double longitude;
    /**
     * 考勤区域
     */
    private List<AddressVo> kqqy;

    public int getWzlx() {
        return wzlx;
    }

    public int getKqcs() {
        return kqcs;
    }

    public String getKqlx() {
        return kqlx;
    }

    public boolean isAddRemark() {
        return addRemark;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<AddressVo> getKqqy() {
        return kqqy;
    }
}
