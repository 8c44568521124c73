/*
 * Routes payment requests from the game to the platform payment modules held by manager. pay()
 * first checks that params and platform are present and builds the payment info. It then reports
 * the start of payment and rejects repeat clicks using the per-instance mLastTimestamp. On a
 * partner channel it hands the params straight to the matching module. On the default channel it
 * validates the params and places the order through ApplyOrder. Every failure goes to the single
 * listener of PayFunPlatformManager. The SKU query and purchase-check methods pass the call to the
 * module found for the given PlatformConstants.
 */
package com.q1.sdk.pay;

import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.util.ResUtils;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.ChannelType;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.CommPlatformManager;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.pay.server.PayFunSDKModule;
import com.q1.sdk.pay.server.callback.PlatformPayCallback;
import com.q1.sdk.pay.server.callback.ResultCallback;
import com.q1.sdk.pay.server.data.PayParams;
import com.q1.sdk.pay.server.data.ProductsDetailResult;
import com.q1.sdk.pay.server.error.PayError;
import com.q1.sdk.pay.server.error.PayErrorType;
import com.q1.sdk.report.SDKReporterUtils;

public abstract class PaySDK<S extends PayPlatformFunIpm, M extends CommPlatformManager<S>>
        extends PayFunSDKModule<S, M> {
    /**
     * Wall-clock time in milliseconds of the last pay call that isRepeatPayClick accepted. Because
     * it starts at 0, the first call is always far more than 2000 ms past it and is accepted.
     */
    private long mLastTimestamp = 0;

    @Override
    public void init() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and asks each registered platform module to query its purchases.
        // With no registered platforms the loop does nothing.
        for (S value : manager.getAllPlatform()) {
            value.queryPurchase();
        }
    }


    @Override
    public void pay(PayParams payParams) {

        // Rejects a missing request or platform before anything else, because the payBegin report
        // and the module lookups both dereference platformConstants. The listener receives the
        // params as given, which may be null.
        if (payParams == null || payParams.platformConstants == null) {

            PayFunPlatformManager.getInstance().listener
                    .onFailed(new PayError(PlatformConstants.BC, "1005", "支付参数为空或platformConstants为空", PayErrorType.Q1_FUNC_PARAMETER_EMPTY), payParams);
            SDKLogger.w("支付参数为空或platformConstants为空");
            return;
        }
        // Payment info is built and payBegin is reported before the repeat check, so a click
        // rejected as a repeat is still reported as a begun payment.
        PayParamsHelper.createPaymentInfo(payParams);
        SDKReporterUtils.payBegin(payParams.platformConstants.getPlatformTag(), PayParamsHelper.wrapperPayExtraToMap(payParams));

        if (isRepeatPayClick()) {
            getPayCallback(payParams.getPlatformConstants()).onFailed(new PayError(PlatformConstants.BC, "1002", "2000毫秒内重复点击支付", PayErrorType.Q1_CALLS_FREQUENT), payParams);
            return;
        }
        payOrderRequest(payParams);
    }

    /**
     * 联运渠道直接调起对应模块支付；默认渠道校验参数后通过服务器下单
     *
     * @param payParams
     */
    private void payOrderRequest(PayParams payParams) {

        // Any channel code other than the default one is treated as a partner channel.
        int chanelCode = CommonConfig.getChannelType();

        if (chanelCode != ChannelType.CHANNEL_DEFAULT.getChanelCode()) {
            SDKLogger.d("联运渠道不需要下单 , channelType:" + chanelCode);
            // 联运 不用下单 直接调起支付

            S sdk = manager.findSDK(payParams.platformConstants);
            if (sdk != null) {
                // Partner channels skip checkOrderParams and the server order; the module receives
                // the params unchanged.
                sdk.pay(payParams);
            } else {
                PayFunPlatformManager.getInstance().listener
                        .onFailed(new PayError(PlatformConstants.BC, "1003", "没有找到对应的联运模块，请检查是否已经集成", PayErrorType.Q1_MODULE_IMPORT_ERROR), payParams);
            }


        } else {
            // 通过服务器去下单
            S sdk = manager.findSDK(payParams.platformConstants);
            // In the default branch the found module only confirms that the module is integrated,
            // because the order itself goes through ApplyOrder.
            if (sdk == null) {
                PayFunPlatformManager.getInstance().listener
                        .onFailed(new PayError(PlatformConstants.BC, "1004", "没有找到对应的冰川支付模块，请检查是否已经集成", PayErrorType.Q1_MODULE_IMPORT_ERROR), payParams);
                return;
            }
            if (!checkOrderParams(payParams)) {
                return;
            }
            // OneStore requests get their isThirdPay value before ApplyOrder.order runs, so the
            // order sees it.
            if (payParams.platformConstants == PlatformConstants.OneStore) {
                dealOneStorePay(payParams);
            }
            ApplyOrder.order(payParams);

        }
    }

    private void dealOneStorePay(PayParams payParams) {
        payParams.setIsThirdPay(oneStorePayType());
    }

    private String oneStorePayType() {
        try {
            // Looks up the string resource by name. Any Throwable yields an empty string instead
            // of aborting the payment.
            return ResUtils.getStringValue(Q1ContextWrapper.getContext(), "Q1_BC_ONESTORE_PAY_TYPE");
        } catch (Throwable e) {

            return "";
        }
    }

    private boolean isRepeatPayClick() {
        // 防止2000毫秒内重复支付
        long curTimestamp = System.currentTimeMillis();
        // The timestamp advances only on accepted calls, so the window counts from the last
        // accepted click. If a call is accepted at 10000, calls at 11500 and 12000 are rejected
        // (differences 1500 and 2000 are not over 2000), and a call at 12001 is accepted.
        if ((curTimestamp - mLastTimestamp) > 2000) {
            mLastTimestamp = curTimestamp;
            return false;
        } else {
            return true;
        }
    }


    private boolean checkOrderParams(PayParams payParams) {

        // Debug builds skip the pay-key check. Release builds fail with code 1005 when
        // MetaUtils.payKey() is null or empty.
        if (!CommonConfig.isDebug() && TextUtils.isEmpty(MetaUtils.payKey())) {
            // payKey 为空
            getPayCallback(payParams.getPlatformConstants())
                    .onFailed(new PayError(PlatformConstants.BC,
                            "1005",
                            "Q1_PAY_KEY未配置配置，请在AndroidManifest.xml中配置", PayErrorType.Q1_PAYKEY_CONFIG_EMPTY), payParams);

            SDKLogger.w("Q1_PAY_KEY未配置配置");
            return false;
        }
        // checkInvalid returns null for valid params; any non-null error goes to the listener
        // unchanged.
        PayError payError = payParams.checkInvalid();
        if (payError != null) {
            // 非法
            getPayCallback(payParams.getPlatformConstants())
                    .onFailed(payError, payParams);
            SDKLogger.w("游戏传入非法参数, 错误信息: " + payError.getErrorMessage());
            return false;
        }
        return true;
    }

    private PlatformPayCallback getPayCallback(PlatformConstants platformConstants) {
        // Returns the one listener held by PayFunPlatformManager; the platform argument does not
        // choose among listeners.
        return PayFunPlatformManager.getInstance().listener;
    }

    @Override
    public void querySkuDetailsAsync(PlatformConstants platformConstants, String[] skus, int requestCount, ResultCallback<ProductsDetailResult> resultCallback) {
        // When no module matches the platform, the method returns without ever calling
        // resultCallback.
        S sdk = manager.findSDK(platformConstants);
        if (sdk == null) {
            return;
        }
        sdk.querySkuDetailsAsync(platformConstants, skus, requestCount, resultCallback);
    }

    @Override
    public void querySkuDetails(PlatformConstants platformConstants, String[] skus, int requestCount, ResultCallback<ProductsDetailResult> resultCallback) {
        S sdk = manager.findSDK(platformConstants);
        if (sdk == null) {
            return;
        }
        sdk.querySkuDetails(platformConstants, skus, requestCount, resultCallback);
    }

    @Override
    public ProductsDetailResult getCachedSkuDetails(PlatformConstants platformConstants, String[] skus) {
        // Returns null when no module is registered for the platform, so callers must handle null.
        S sdk = manager.findSDK(platformConstants);
        if (sdk == null) {
            return null;
        }
        return sdk.getCachedSkuDetails(platformConstants, skus);

    }

    @Override
    public ProductsDetailResult getCachedSkuDetails(PlatformConstants platformConstants) {
        S sdk = manager.findSDK(platformConstants);
        if (sdk == null) {
            return null;
        }
        return sdk.getCachedSkuDetails(platformConstants);
    }

    @Override
    public void checkPurchase(PlatformConstants platformConstants, String orderNo, int retry) {
        // When no module matches the platform, orderNo and retry are dropped without any callback.
        S sdk = manager.findSDK(platformConstants);
        if (sdk == null) {
            return;
        }
        sdk.checkPurchase(platformConstants, orderNo, retry);
    }
}
