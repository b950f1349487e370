/*
 * Serializable holder for one attendance summary with three head counts, stored as strings rather
 * than the ints used in KqBbVo; it has no logic beyond getters and setters.
 */
package com.ixlevel.work.subordinate_task.domain;

import java.io.Serializable;

/**
 * 人员考勤数据实体
 *
 */
public class KqBbItemVo implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -586225956790442091L;


    private String personsReal; // 实到人数
    private String personsQueQin; // 缺勤人数
    private String personsWrong; // 错位签到人数


    public String getPersonsReal() {
        return personsReal;
    }

    public void setPersonsReal(String personsReal) {
        this.personsReal = personsReal;
    }

    public String getPersonsQueQin() {
        return personsQueQin;
    }

    public void setPersonsQueQin(String personsQueQin) {
        this.personsQueQin = personsQueQin;
    }

    public String getPersonsWrong() {
        return personsWrong;
    }

    public void setPersonsWrong(String personsWrong) {
        this.personsWrong = personsWrong;
    }
}
