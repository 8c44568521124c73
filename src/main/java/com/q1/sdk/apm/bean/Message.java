package com.q1.sdk.apm.bean;

/**
 * 总线消息。type：16 崩溃，48 卡顿，64 ANR，83 上传失败，87 普通日志。
 */
public class Message {
    public int type;
    public Object msg;

    public Message(int type, Object msg) {
        this.type = type;
        this.msg = msg;
    }
}
