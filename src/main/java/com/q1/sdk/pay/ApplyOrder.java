/*
 * Starts a purchase by choosing a path from the payment's platform. Google first asks its
 * extension for product details and submits the SDK order only once that query answers. Xsolla,
 * and OneStore when isThirdPay is not "0", hand the payment straight to the platform extension's
 * thirdPay with no SDK order. Every other platform submits the SDK order at once. One callback is
 * built per purchase and reused for every retry; on success it records the SDK order id, builds
 * the extra string and passes the payment to the platform SDK's pay.
 */
package com.q1.sdk.pay;

import android.text.TextUtils;

import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.net.CommonResCallbackV1;
import com.q1.sdk.common.sdk.dynamic.DynamicApi;
import com.q1.sdk.module.api.QModuleApi;
import com.q1.sdk.pay.data.OrderEntity;
import com.q1.sdk.pay.net.PayRequest;
import com.q1.sdk.pay.server.EmptyPayFunSDK;
import com.q1.sdk.pay.server.PayFunSDKModule;
import com.q1.sdk.pay.server.callback.ResultCallback;
import com.q1.sdk.pay.server.data.PayParams;
import com.q1.sdk.pay.server.extinterface.GooglePayExtInterface;
import com.q1.sdk.pay.server.extinterface.OneStorePayExtInterface;
import com.q1.sdk.pay.server.extinterface.XsollaPayExtInterface;

import java.util.Collections;
import java.util.Map;

public class ApplyOrder extends Q1Object.Q1PayObject {
    public static void order(PayParams paymentInfo) {
        // Built once per purchase, so the retry counter kept inside DefaultOrderCallback lives as
        // long as this purchase and counts across every resubmission.
        CommonResCallbackV1<OrderEntity> callback = new DefaultOrderCallback<OrderEntity>(paymentInfo) {
            @Override
            protected void startRetry(int retryCount) {
                // Passing this, not a new callback, keeps retryCount growing so the
                // MAX_RETRY_COUNT limit can end the retries.
                beginOrder(paymentInfo, this);
            }

            @Override
            protected void orderSuc(String sdkOrderId) {
                SDKLogger.d("成功提交SDK平台订单, SDK订单号 = " + sdkOrderId);
                paymentInfo.setSdkOrderID(sdkOrderId);
                // Extra becomes sdkOrderId*userId*roleId, e.g. "A1*U2*R3", the same order that
                // index 0, 1 and 2 of PayParamsHelper's parse helpers read back.
                paymentInfo.setExtra(PayParamsHelper.wrapperOrderInfo(paymentInfo));
                // The platform SDK is looked up from the same platform constant the order was
                // placed for, and only after the SDK order id is set.
                PayFunPlatformManager.getInstance().findSDK(paymentInfo.getPlatformConstants()).pay(paymentInfo);
            }

            @Override
            protected void orderFail(String errorMsg) {

            }
        };

        // The module is fetched by path and cast, so whatever is registered at "/pay/Server" must
        // be a PayFunSDKModule.
        PayFunSDKModule payFunSDK = (PayFunSDKModule) QModuleApi.getModule("/pay/Server");
        if (payFunSDK == null) {//兼容第三方游戏未打包Pay模块
            payFunSDK = new EmptyPayFunSDK();
        }
        switch (paymentInfo.getPlatformConstants()) {
            case GOOGLE: {
                SDKLogger.d("开始查询商品详情（金额货币）");
                // Google is marked as not a third-party payment before its order is submitted.
                paymentInfo.setIsThirdPay("0");
                DynamicApi dynamicApi = payFunSDK.fundPlatformExt(PlatformConstants.GOOGLE);
                // When the extension is absent or of another type, this branch ends without
                // ordering or calling any callback.
                if (dynamicApi instanceof GooglePayExtInterface) {
                    final GooglePayExtInterface googlePayExt = (GooglePayExtInterface) dynamicApi;
                    googlePayExt.getBillingConfigAsync(null);
                    // The payParams handed to onResult is not used; the order is built from
                    // paymentInfo.
                    googlePayExt.querySkuDetails(paymentInfo, new ResultCallback<PayParams>() {
                        @Override
                        public void onResult(PayParams payParams) {
                            beginOrder(paymentInfo, callback);
                        }
                    });
                }
            }
            break;

            case Xsolla:
                DynamicApi dynamicApi = payFunSDK.fundPlatformExt(PlatformConstants.Xsolla);
                if (dynamicApi instanceof XsollaPayExtInterface) {
                    ((XsollaPayExtInterface) dynamicApi).thirdPay(paymentInfo);
                }
                break;

            case OneStore:
                // TextUtils.equals accepts null, so a null isThirdPay takes the extension path
                // like any value other than "0".
                if (TextUtils.equals(paymentInfo.getIsThirdPay(), "0")) {
                    beginOrder(paymentInfo, callback);
                } else {
                    final DynamicApi oneStoreApi = payFunSDK.fundPlatformExt(PlatformConstants.OneStore);
                    if (oneStoreApi instanceof OneStorePayExtInterface) {
                        ((OneStorePayExtInterface) oneStoreApi).thirdPay(paymentInfo);
                    }
                }
                break;

            default:
                // Every platform not listed above is forced to "0" before the SDK order.
                paymentInfo.setIsThirdPay("0");
                beginOrder(paymentInfo, callback);
                break;
        }
    }

    /**
     * 提交订单
     */
    private static void beginOrder(PayParams paymentInfo, CommonResCallbackV1<OrderEntity> callback) {
        SDKLogger.d("开始提交SDK平台订单");
        // An empty platform string and an empty map are the defaults; startOrder is public so
        // other callers can supply their own values with the same callback handling.
        startOrder(paymentInfo, "", Collections.<String, Object>emptyMap(), callback);
    }

    public static void startOrder(PayParams paymentInfo, String fireBasePlatform, Map<String, Object> params, CommonResCallbackV1<OrderEntity> callback) {
        PayRequest.order(paymentInfo.getPlatformConstants(), paymentInfo.getServerId(), paymentInfo.getUserId()
                , paymentInfo.getRoleId(), paymentInfo.getMoney(), paymentInfo.getOrderItem(), paymentInfo.getOrderNo()
                , paymentInfo.getOrderSign(), paymentInfo.getCurrencyType(), paymentInfo.getPayNotifyUrl()
                , paymentInfo.developerPayload, paymentInfo.getGooglePayType(), fireBasePlatform, params, paymentInfo.getOrderExts(), callback);
    }

}
