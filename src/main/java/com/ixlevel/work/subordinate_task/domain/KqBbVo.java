/*
 * Serializable row of an attendance report: a date and a type kept as strings plus four int head
 * counts, filled by Gson through KqBbListParser and read back through plain getters and setters.
 */
package com.ixlevel.work.subordinate_task.domain;

import java.io.Serializable;

/**
 * 考勤报表
 *
 */
public class KqBbVo implements Serializable {
    private static final long serialVersionUID = -2094672421010085523L;

    /**
     * Both are kept exactly as the server's strings; nothing here parses them into a date or
     * another type.
     */
    private String kqrq; // 考勤日期
    private String kqlx; // 考勤类型
    /**
     * Because these counts are ints, a count missing from the JSON stays 0 after Gson parsing
     * instead of null, unlike the string counts in KqBbItemVo.
     */
    private int personCount_plan; // 计划到岗人数
    private int personCount_real; // 实到人数
    private int personCount_queQin; // 缺勤人数
    private int personCount_wrong; // 错位签到人数


    public String getKqrq() {
        return kqrq;
    }

    public void setKqrq(String kqrq) {
        this.kqrq = kqrq;
    }

    public String getKqlx() {
        return kqlx;
    }

    public void setKqlx(String kqlx) {
        this.kqlx = kqlx;
    }

    public int getPersonCount_plan() {
        return personCount_plan;
    }

    public void setPersonCount_plan(int personCount_plan) {
        this.personCount_plan = personCount_plan;
    }

    public int getPersonCount_queQin() {
        return personCount_queQin;
    }

    public void setPersonCount_queQin(int personCount_queQin) {
        this.personCount_queQin = personCount_queQin;
    }


    public int getPersonCount_real() {
        return personCount_real;
    }

    public void setPersonCount_real(int personCount_real) {
        this.personCount_real = personCount_real;
    }

    public int getPersonCount_wrong() {
        return personCount_wrong;
    }

    public void setPersonCount_wrong(int personCount_wrong) {
        this.personCount_wrong = personCount_wrong;
    }
}
