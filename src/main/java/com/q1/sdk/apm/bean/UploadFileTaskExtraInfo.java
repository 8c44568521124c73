/*
 * Holds, as an int, which kind of file a task uploads.
 */
package com.q1.sdk.apm.bean;

/**
 * uploadType：1 崩溃，2 卡顿，3 ANR。
 */
public class UploadFileTaskExtraInfo {
    public int uploadType;

    public UploadFileTaskExtraInfo(int uploadType) {
        this.uploadType = uploadType;
    }
}
