/*
 * One report as read back from the offline cache; ReportRetry resends data to url and deletes the
 * row by id.
 */
package com.q1.common.reporter.entity;

/**
 * 离线缓存中的一条上报：地址和请求体
 */
public class EventDBEntity {

    private int id;
    private String url;
    /**
     * The exact JSON bytes that report tried to post, so a resend matches the first attempt.
     */
    private byte[] data;
    private long create_at;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }
}
