/*
 * Singleton pay registry that fills in what its CommPlatformManager base asks for: a class-name
 * pattern, the list of pay platforms, an init callback and the PAY function type. setPayListener
 * keeps the listener and hands it to each platform the base currently holds.
 */
package com.q1.sdk.pay;

import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.CommPlatformManager;
import com.q1.sdk.pay.server.callback.PlatformPayCallback;
import com.q1.sdk.report.ReportInitCallback;

public class PayFunPlatformManager extends CommPlatformManager<PayPlatformFun> {
    /**
     * Returned through getPath; the pattern has two %s slots for the platform-specific part of a
     * package and class name.
     */
    private static final String PAY_PKG_PATH = "com.q1.sdk.pay.platform.%s.%sSDK";

    private final String TAG = getClass().getSimpleName();
    /**
     * Seven pay platforms, returned by getPlatforms in this order.
     */
    private static final PlatformConstants[] sPayPlatform = new PlatformConstants[]{
            PlatformConstants.GOOGLE,
            PlatformConstants.Amazon,
            PlatformConstants.Huawei,
            PlatformConstants.Catappult,
            PlatformConstants.OneStore,
            PlatformConstants.Rustore,
            PlatformConstants.Xsolla
    };
    public PlatformPayCallback listener;

    private PayFunPlatformManager() {
    }

    public static PayFunPlatformManager getInstance() {
        return PayFunPlatformManagerHandler.PAY_FUN_PLATFORM_MANAGER;
    }

    /**
     * Reaches only the platforms getAllPlatform returns at the time of the call.
     */
    void setPayListener(PlatformPayCallback listener) {
        this.listener = listener;
        for (PayPlatformFun fun : getAllPlatform()) {
            fun.setPayCallback(listener);
        }
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and JVM class
     * initialization makes that creation happen once.
     */
    private static final class PayFunPlatformManagerHandler {
        private static final PayFunPlatformManager PAY_FUN_PLATFORM_MANAGER = new PayFunPlatformManager();
    }

    @Override
    public String getPath() {
        return PAY_PKG_PATH;
    }

    @Override
    public PlatformConstants[] getPlatforms() {
        return sPayPlatform;
    }

    @Override
    protected CommPlatformManager.InitCallback initCallback() {
        return new ReportInitCallback();
    }

    @Override
    protected FunctionConstants getFunctionConstants() {
        return FunctionConstants.PAY;
    }
}
