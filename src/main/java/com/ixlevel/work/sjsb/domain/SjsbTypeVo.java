/*
 * Holds one data-report type; Gson fills id and name, and the name can be replaced afterwards.
 */
package com.ixlevel.work.sjsb.domain;

/**
 * 数据上报类型
 */
public class SjsbTypeVo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
