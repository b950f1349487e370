/*
 * Read-only bean for one attendance record, with getters and no setters. Status fields are ints
 * that use the codes noted on each field, and photos come as up to three thumbnail and original
 * paths paired by number. The class implements Serializable with a fixed version.
 */
package com.ixlevel.work.kq.domain;

import java.io.Serializable;

/**
 * 一条考勤记录（考勤记录列表 getKqRecord 返回的 data 中的一项）
 */
public class KqRecordVo implements Serializable {
    /**
     * A fixed version of 1 keeps serialized records readable only while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 考勤记录编号
     */
    private String kqid;
    /**
     * 考勤时间 yyyy-MM-dd HH:mm:ss
     */
    private String kqsj;
    /**
     * 考勤类型，如 上班签到
     */
    private String kqlx;
    /**
     * 考勤位置
     */
    private String wz;
    /**
     * 考勤日志
     */
    private String rz;
    /**
     * 是否有效：1有效，0无效
     */
    private int isValid;
    /**
     * 考勤结果：1正常，2迟到，3早退
     */
    private int gzjg;
    /**
     * 考勤方式：0拍照，1考勤点，2考勤区域
     */
    private int wzlx;
    /**
     * 考勤点范围内：1是，0否
     */
    private int ddjg;
    /**
     * 考勤区域内：1是，0否
     */
    private int bdjg;
    /**
     * 照片缩略图（服务器相对路径）
     */
    private String slt1;
    /**
     * The second and third thumbnails pair with p2 and p3 by number.
     */
    private String slt2;
    private String slt3;
    /**
     * 照片原图（服务器相对路径）
     */
    private String p1;
    /**
     * p2 and p3 are the originals for slt2 and slt3.
     */
    private String p2;
    private String p3;
    /**
     * 考勤人姓名
     */
    private String userName;
    /**
     * 考勤人部门
     */
    private String categoryName;

    public String getKqid() {
        return kqid;
    }

    public String getKqsj() {
        return kqsj;
    }

    public String getKqlx() {
        return kqlx;
    }

    public String getWz() {
        return wz;
    }

    public String getRz() {
        return rz;
    }

    /**
     * An unset int reads as 0, the same as the invalid code, so a missing value and an invalid
     * record look alike.
     */
    public int getIsValid() {
        return isValid;
    }

    /**
     * An unset value reads as 0, which is outside the listed results 1 to 3.
     */
    public int getGzjg() {
        return gzjg;
    }

    public int getWzlx() {
        return wzlx;
    }

    public int getDdjg() {
        return ddjg;
    }

    public int getBdjg() {
        return bdjg;
    }

    public String getSlt1() {
        return slt1;
    }

    public String getSlt2() {
        return slt2;
    }

    public String getSlt3() {
        return slt3;
    }

    public String getP1() {
        return p1;
    }

    public String getP2() {
        return p2;
    }

    public String getP3() {
        return p3;
    }

    public String getUserName() {
        return userName;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
