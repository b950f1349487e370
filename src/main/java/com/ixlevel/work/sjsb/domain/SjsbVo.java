/*
 * Holds one data-report entry from the report list as Gson reads it; the list row shows either the
 * sender or the receivers, depending on the tab.
 */
package com.ixlevel.work.sjsb.domain;

/**
 * 一条数据上报：标题、内容、类型、发送人、接收人和时间
 */
public class SjsbVo {
    private String subject;
    private String content;
    private String typeName;
    private String sender;
    private String receivers;
    private String time;
    /**
     * Counts of attached photos and files; zero when the JSON omits them.
     */
    private int imgCount;
    private int fileCount;

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSender() {
        return sender;
    }

    public String getReceivers() {
        return receivers;
    }

    public String getTime() {
        return time;
    }

    public int getImgCount() {
        return imgCount;
    }

    public int getFileCount() {
        return fileCount;
    }
}
