package com.q1.sdk.common.sdk;

/**
 * Description: initsdk校验
 */
public abstract class CheckInitSDK extends LogSDK {

    private boolean mInitFail;

    public CheckInitSDK() {
        super();
        mInitFail = false;
    }

    /**
     * Description: 校验初始化false时调用业务会提示并且返回true
     *
     * @param methodFunName 调用的方法名称
     * @return true 初始化失败
     */
    public boolean checkInitFail(String methodFunName) {

        if (mInitFail) {
            SDKLogger.w("未初始化成功，功能无法使用:" + methodFunName);
        } else {
            SDKLogger.d("开始调用" + methodFunName);
        }

        return mInitFail;
    }

    /**
     * One-way: nothing clears the flag, so every later checkInitFail call warns and returns true.
     */
    public void setInitFail() {
        this.mInitFail = true;
    }
}
