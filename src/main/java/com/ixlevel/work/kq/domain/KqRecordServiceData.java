/*
 * One page of attendance records. result is transient, so Gson skips it while parsing, and it is
 * filled in afterwards with the raw response text for caching.
 */
package com.ixlevel.work.kq.domain;

import java.util.List;

/**
 * 考勤记录的一页：{"hasNext":true,"data":[...]}，result 为服务器返回的原文（缓存用）
 */
public class KqRecordServiceData {
    private boolean hasNext;
    private List<KqRecordVo> data;
    private transient String result;

    public boolean isHasNext() {
        return hasNext;
    }

    public List<KqRecordVo> getData() {
        return data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
