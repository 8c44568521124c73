package com.q1.sdk.apm.constants;

/**
 * apm/upload 的 sourceType。崩溃 2、卡顿/ANR 4、服务端任务 5 在调用处直接写数值。
 */
public enum UploadSourceTypeEnum {

    game_upload_log(1);

    private final int value;

    UploadSourceTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
