package com.q1.sdk.business.autotest;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.business.SDKPayApi;
import com.q1.sdk.common.callback.IQ1Callback;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.pay.server.callback.GooglePointsListener;
import com.q1.sdk.pay.server.callback.QueryDetailCallback;
import com.q1.sdk.pay.server.callback.ResultCallback;
import com.q1.sdk.pay.server.callback.SDKPayCallback;
import com.q1.sdk.pay.server.data.BillingConfigParams;
import com.q1.sdk.pay.server.data.GooglePointsData;
import com.q1.sdk.pay.server.data.PayParams;
import com.q1.sdk.pay.server.data.ProductCachedResult;
import com.q1.sdk.pay.server.data.ProductsDetailResult;

/**
 * 支付SDK
 */
public class SDKOpenPayApi {

    /**
     * 设置支付回调
     *
     * @param callback callback
     */

    public static void setPayCallback(SDKPayCallback callback) {
        // Every method in this class forwards to the single SDKPayApi instance and keeps no state
        // of its own. Only pay and the String[]-with-type querySkuDetailsAsync also write a test
        // record.
        SDKPayApi.getInstance().setPayCallback(callback);
    }

    /**
     * Call this method to pay
     *
     * @param params 支付信息    {@link PayParams}
     */
    public static void pay(PayParams params) {
        SDKPayApi.getInstance().pay(params);
        // The record is written only after the pay call returns, so a pay that throws leaves no
        // entry. The whole PayParams is serialized to JSON into the record.
        ApiTestingData.setSDKPayDataCall(ApiTestingData.getCurrentMethodName(), GsonUtils.toJson(params));
    }

    /**
     * @param productIds productIds 商品ID
     * @param type       type
     * @param listener   查询结果回调
     */
    public static void querySkuDetailsAsync(String[] productIds, int type, QueryDetailCallback listener) {
        SDKPayApi.getInstance().querySkuDetailsAsync(productIds, type, listener);
        // Only the method name is recorded. The product ids, type and listener are left out of the
        // record.
        ApiTestingData.setSDKPayDataCall(ApiTestingData.getCurrentMethodName(), "");
    }

    /**
     * 获取的已存储商品信息
     *
     * @param productIds 商品ID
     * @return 信息 {@link ProductCachedResult}
     */
    public static ProductCachedResult getCachedProducts(String[] productIds) {
        return SDKPayApi.getInstance().getCachedProducts(productIds);
    }

    /**
     * 获取的已存储商品信息
     *
     * @return 获取配置的商品信息
     */
    public static ProductCachedResult getCachedProducts() {
        return SDKPayApi.getInstance().getCachedProducts();
    }

    /**
     * @param callback Callback {@link BillingConfigParams} 配置信息
     */
    public static void getBillingConfigAsync(IQ1Callback<BillingConfigParams> callback) {
        SDKPayApi.getInstance().getBillingConfigAsync(callback);
    }

    /**
     * @param listener Callback
     */
    public static void setGooglePointsListener(GooglePointsListener listener) {
        SDKPayApi.getInstance().setGooglePointsListener(listener);
    }

    /**
     * GooglePlay积分兑换
     *
     * @param googlePointsData 积分兑换数据
     */
    public static void requestGooglePoints(GooglePointsData[] googlePointsData) {
        // This overload passes no order id or channel id. Use the three-argument form when those
        // must reach SDKPayApi.
        SDKPayApi.getInstance().requestGooglePoints(googlePointsData);
    }

    /**
     * GooglePlay积分兑换
     *
     * @param googlePointsData 积分兑换数据
     * @param orderId          订单号
     * @param googleChannelId  渠道ID
     */
    public static void requestGooglePoints(GooglePointsData[] googlePointsData, String orderId, int googleChannelId) {
        SDKPayApi.getInstance().requestGooglePoints(googlePointsData, orderId, googleChannelId);
    }

    /**
     * SDK-SERVER getSkuDetails
     *
     * @param constants   渠道 {@link PlatformConstants}
     * @param productId   商品ID
     * @param versionId   函数版本
     * @param iq1Callback Callback
     */
    public static void querySkuDetailsAsync(PlatformConstants constants, String[] productId, int versionId, ResultCallback<ProductsDetailResult> iq1Callback) {
        // This overload writes no test record, unlike the overload taking a String[] and an int
        // type.
        SDKPayApi.getInstance().querySkuDetailsAsync(constants, productId, versionId, iq1Callback);
    }

    /**
     * SDK-SERVER getSkuDetails
     *
     * @param constants   渠道 {@link PlatformConstants}
     * @param productId   商品ID
     * @param versionId   函数版本
     * @param iq1Callback Callback
     */
    public static void querySkuDetails(PlatformConstants constants, String[] productId, int versionId, ResultCallback<ProductsDetailResult> iq1Callback) {
        SDKPayApi.getInstance().querySkuDetails(constants, productId, versionId, iq1Callback);
    }

    /**
     * 获取产品缓存信息
     *
     * @param constants 渠道 {@link PlatformConstants}
     * @param aliasCode 商品ID
     * @return {@link ProductsDetailResult}
     */
    public static ProductsDetailResult getCachedSkuDetails(PlatformConstants constants, String[] aliasCode) {
        return SDKPayApi.getInstance().getCachedSkuDetails(constants, aliasCode);
    }

    /**
     * @param constants 渠道 {@link PlatformConstants}
     * @return {@link ProductsDetailResult}
     */
    public static ProductsDetailResult getCachedSkuDetails(PlatformConstants constants) {
        return SDKPayApi.getInstance().getCachedSkuDetails(constants);
    }

    /**
     * 订单校验
     *
     * @param constants 渠道 {@link PlatformConstants}
     * @param productId 订单ID
     * @param versionId 版本ID
     */
    public static void checkPurchase(PlatformConstants constants, String productId, int versionId) {
        SDKPayApi.getInstance().checkPurchase(constants, productId, versionId);
    }

    /**
     * 谷歌链接api版本
     *
     * @param linkURL linkURL
     */
    public static void linkGooglePlay(String linkURL) {
        SDKPayApi.getInstance().linkGooglePlay(linkURL);
    }

    /**
     * linkGooglePlaySub
     *
     * @param linkURL linkURL
     */
    public static void linkGooglePlaySub(String linkURL) {
        SDKPayApi.getInstance().linkGooglePlaySub(linkURL);
    }

    /**
     * xsollaTracker
     *
     * @param projectId xsolla项目ID
     * @param userId    xsolla用户ID
     * @param type      类型,具体值SDK端自行管理
     */
    public static void xsollaTracker(String projectId, String userId, String type) {
        SDKPayApi.getInstance().xsollaTracker(projectId, userId, type);
    }

}
