package com.q1.sdk.apm.bean;

/**
 * 一条待消费的统计任务（存于 TaskDBHelper）。taskInfo 为 JSON 文本，或已解析的对象。
 */
public class Task {
    /** 上传文件（UploadFileTaskExtraInfo）。 */
    public static final int TYPE_UPLOAD_FILE = 1;
    /** 上报事件（{"action":..., 其余为属性}）。 */
    public static final int TYPE_REPORT = 2;

    public long id;
    public int type;
    public Object taskInfo;
}
