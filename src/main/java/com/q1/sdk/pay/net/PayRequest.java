/*
 * Builds and sends the signed HTTP requests of the pay server. These cover order creation,
 * purchase confirmation for several stores, points confirmation and claiming, pay URL generation
 * and order status. Each method fills a HashMap and stamps the time once, so the signed value and
 * the sent value agree. Most requests then add an MD5 made from an ordered field string plus a
 * key; in debug builds that key is a fixed literal instead of MetaUtils.payKey(). Router.makeUrl
 * picks the endpoint, OkHttpUtils sends the request and parses the reply into an entity, and the
 * result goes back to the caller's callback. The class keeps no state between calls.
 */
package com.q1.sdk.pay.net;

import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.DigestUtils;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.common.util.TimeUtils;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.constants.RequestKeys;
import com.q1.sdk.common.data.BaseRespEntity;
import com.q1.sdk.common.net.CommonResCallbackV1;
import com.q1.sdk.common.net.Router;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.common.utils.Q1CacheUtils;
import com.q1.sdk.pay.callback.PayPlatformDefCallback;
import com.q1.sdk.pay.data.OrderEntity;
import com.q1.sdk.pay.data.PayUrlEntity;
import com.q1.sdk.pay.server.data.OrderExts;
import com.q1.sdk.pay.server.data.PayParams;

import java.util.HashMap;
import java.util.Map;

/**
 * pay request
 */
public class PayRequest {
    private static final String TAG = "PayRequest";

    /**
     * Create order
     *
     * @param platformConstants
     * @param serverid
     * @param uid
     * @param actorId
     * @param payNum
     * @param orderItem
     * @param orderNO
     * @param orderSign
     * @param CurrencyType
     * @param notifyurl
     * @param developerPayload
     * @param storeType
     * @param bankCode
     * @param loginInfo
     * @param callback
     */
    public static void order(PlatformConstants platformConstants, int serverid,
                             String uid, String actorId, String payNum,
                             String orderItem, String orderNO, String orderSign,
                             String CurrencyType, String notifyurl, String developerPayload,
                             int storeType, String bankCode, Map<String, Object> loginInfo,
                             OrderExts orderExts, final CommonResCallbackV1<OrderEntity> callback) {

        // start requesting
        callback.onStart();

        // Runs after callback.onStart(). Caller-supplied login fields are copied in first, so any
        // of the fixed keys written below replaces a login value with the same key.
        Map<String, Object> map = new HashMap<>();
        if (loginInfo != null) {
            map.putAll(loginInfo);
        }
        // mandatory parameters
        map.put("version", 2.0);
        map.put(RequestKeys.GAME_ID, MetaUtils.appId());
        map.put("PID", MetaUtils.pid());
        map.put(RequestKeys.USER_ID, uid);
        map.put("actorId", actorId);
        map.put("PayNum", payNum);
        map.put("packageName", Q1ContextWrapper.getContext().getPackageName());

        // Only storeType 2 adds fields, sent as storeType 1 with productType 2; any other value
        // adds neither key.
        if (storeType == 2) {
            map.put("storeType", 1);
            map.put("productType", 2);
        }
        // A null or empty bankCode falls back to the platform's own bank code.
        if (TextUtils.isEmpty(bankCode)) bankCode = platformConstants.getBankCode();
        map.put(RequestKeys.BANK_CODE, bankCode);

        // country code
        String countryCode = Q1CacheUtils.getSPreferencesData("UserCountryCode", String.class);
        // Sends an empty string when no country code is cached.
        map.put("CountryCode", TextUtils.isEmpty(countryCode) ? "" : countryCode);
        // jsoncallback
        map.put("jsoncallback", "json");
        // OrderItem
        map.put("OrderItem", orderItem);
        // developerPayload,IN-APP
        if (!TextUtils.isEmpty(developerPayload)) {
            // Optional fields such as developerPayload and notifyurl are left out entirely when
            // null or empty, rather than sent empty.
            map.put("developerPayload", developerPayload);
        }
        // OrderNO
        map.put("OrderNO", orderNO);
        // OrderSign
        map.put("OrderSign", orderSign);
        // serverid
        map.put("serverid", serverid);
        // CurrencyType
        map.put("CurrencyType", CurrencyType);
        // notifyurl
        if (!TextUtils.isEmpty(notifyurl)) {
            map.put("notifyurl", notifyurl);
        }
        //order ext
        if (orderExts != null && !TextUtils.isEmpty(GsonUtils.toJson(orderExts))) {
            // Order extensions are sent as JSON only when their serialized form is non-empty.
            map.put("orderExt", GsonUtils.toJson(orderExts));
        }

        // uuid
        map.put("uuid", AppParameter.uuid());
        // time
        String time = TimeUtils.getNowTimeStamp();
        // The timestamp is sent, but the order signature below does not cover it.
        map.put(RequestKeys.TIME, time);
        // md5
        String md5 = DigestUtils.getMD5(uid + MetaUtils.appKey());
        // The order signature is the MD5 of the user id followed directly by the app key, with no
        // separator. For example, uid "42" and key K hash the string "42K".
        map.put(RequestKeys.MD5, md5);

        String url = Router.makeUrl(Router.Cmd.OrderAddUrl);

        // Sent through OkHttpUtils.get() and parsed into OrderEntity. The inner callback reports
        // onNormal to the caller as onSuccess and passes failures through unchanged.
        OkHttpUtils.get().url(url)
                .params(map).build()
                .setAdapter(new JsonParserAdapter<>(OrderEntity.class))
                .execute(new CommonResCallbackV1<OrderEntity>() {
                    @Override
                    public void onNormal(OrderEntity result) {
                        callback.onSuccess(result);

                    }

                    @Override
                    public void onFail(String errorCode, Throwable e) {

                        callback.onFail(errorCode, e);
                    }
                });
    }

    /**
     * Google 订单确认
     *
     * @param dataOne           Google `INAPP_PURCHASE_DATA`
     * @param dataTwo           Google `INAPP_DATA_SIGNATURE`
     * @param ext               扩展信息
     * @param callback
     */
    public static void googleOrderConfirm(String dataOne, String dataTwo, String ext,
                                          final PayParams payParams, final PayPlatformDefCallback callback) {

        // Uses the non-Amazon signing branch of orderConfirm: dataOne is sent as purchasedata and
        // dataTwo as datasign.
        orderConfirm(Router.Cmd.GoogleOrderConfirm, dataOne, dataTwo, ext, callback);
    }

    /**
     * Amazon订单确认
     *
     * @param dataOne           Amazon userid
     * @param dataTwo           Amazon receiptid
     * @param ext               扩展信息
     * @param callback
     */
    public static void amazonOrderConfirm(String dataOne, String dataTwo, String ext,
                                          final PayParams payParams, final PayPlatformDefCallback callback) {

        // The Amazon command selects the separate branch in orderConfirm. There dataOne is the
        // Amazon user id and dataTwo the receipt id, and the package name is added.
        orderConfirm(Router.Cmd.AmazonOrderConfirm, dataOne, dataTwo, ext, callback);
    }

    /**
     * 华为订单确认
     *
     * @param dataOne           purchase data
     * @param dataTwo           data signature
     * @param ext               扩展信息
     * @param callback
     */
    public static void hwOrderConfirm(String dataOne, String dataTwo, String ext,
                                      final PayParams payParams, final PayPlatformDefCallback callback) {

        orderConfirm(Router.Cmd.HuaWeiOrderConfirm, dataOne, dataTwo, ext, callback);

    }

    /**
     * onestore 订单确认
     * @param recptBillNumber
     * @param purchaseId
     * @param partnerTxId
     * @param payParams
     * @param callback
     */
    public static void onestoreOrderConfirm(String recptBillNumber, String purchaseId,
                                      String partnerTxId, final PayParams payParams, final PayPlatformDefCallback callback) {

        // OneStore values fill the generic slots: recptBillNumber becomes purchasedata, purchaseId
        // becomes datasign and partnerTxId becomes ext. All three are signed by the non-Amazon
        // branch.
        orderConfirm(Router.Cmd.OneStoreOrderConfirm, recptBillNumber, purchaseId, partnerTxId, callback);

    }

    /**
     * GGPoints订单确认
     *
     * @param dataOne           purchase data
     * @param dataTwo           data signature
     * @param ext               扩展信息
     * @param callback
     */
    public static void googlePointsOrderConfirm(String dataOne, String dataTwo, String ext,
                                                final CommonResCallbackV1<BaseRespEntity> callback) {

        // Unlike orderConfirm, this request sends no version, does not call onStart, and includes
        // PID in both the params and the signature.
        Map<String, Object> params = new HashMap<String, Object>();
        String time = TimeUtils.getNowTimeStamp();
        params.put(RequestKeys.GAME_ID, MetaUtils.appId());
        params.put("PID", MetaUtils.pid());
        String payKey = CommonConfig.isDebug() ? "12345678" : MetaUtils.payKey();
        // Fields appear in alphabetical order of name, with the key after the final &. For
        // example, dataTwo S, ext E, app id G, pid P, dataOne D, time T and key K give
        // datasign=S&ext=E&gameid=G&pid=P&purchasedata=D&time=T&K.
        String md5 = DigestUtils.getMD5(String.format("datasign=%s&ext=%s&gameid=%s&pid=%s&purchasedata=%s&time=%s&%s",
                dataTwo, ext, MetaUtils.appId(), MetaUtils.pid(), dataOne, time, payKey));

        params.put("purchasedata", dataOne);
        params.put("datasign", dataTwo);
        params.put("ext", ext);
        params.put(RequestKeys.TIME, time);
        params.put(RequestKeys.MD5, md5);

        String url = Router.makeUrl(Router.Cmd.GooglePointsConfirm);
        // Posted as JSON and parsed into BaseRespEntity; onNormal reaches the caller as onSuccess.
        OkHttpUtils.postJson().url(url)
                .params(params).build()
                .setAdapter(new JsonParserAdapter<>(BaseRespEntity.class))
                .execute(new CommonResCallbackV1<BaseRespEntity>() {
                    @Override
                    public void onNormal(BaseRespEntity result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(String errorCode, Throwable e) {
                        callback.onFail(errorCode, e);
                    }
                });

    }

    /**
     * order confirm
     *
     * @param uri        Okhttp api
     * @param dataOne    Google `INAPP_PURCHASE_DATA`, Amazon userid
     * @param dataTwo    Google `INAPP_DATA_SIGNATURE`, Amazon receiptid
     * @param ext        扩展信息
     * @param payCallback
     */
    public static void orderConfirm(Router.Cmd uri, String dataOne, String dataTwo, String ext,
                                    final PayPlatformDefCallback payCallback) {

        // onStart is signalled before the parameters are built and the request is sent.
        payCallback.onStart();
        // version and PID are sent but are not covered by either signature.
        Map<String, Object> params = new HashMap<String, Object>();
        // version
        params.put("version", 2.0);
        // time
        String time = TimeUtils.getNowTimeStamp();
        // gameid
        params.put(RequestKeys.GAME_ID, MetaUtils.appId());

        params.put("PID", MetaUtils.pid());

        String payKey = CommonConfig.isDebug() ? "12345678" : MetaUtils.payKey();
        // md5
        String md5 = null;
        // Only the Amazon command switches to user id, receipt id and package name. The Google,
        // Huawei and OneStore commands all share the else branch.
        if (uri == Router.Cmd.AmazonOrderConfirm) {
            // ext:ext,gameid:APP_ID,packageName:packageName,
            // receiptid:dataTwo,time:time,userid:dataOne,payKey
            String packageName = Q1ContextWrapper.getContext().getPackageName();
            // For example, ext E, app id G, package com.x, receipt R, time T, user U and key K
            // give ext=E&gameid=G&packageName=com.x&receiptid=R&time=T&userid=U&K.
            md5 = DigestUtils.getMD5(String.format("ext=%s&gameid=%s&packageName=%s&receiptid=%s&time=%s&userid=%s&%s",
                    ext, MetaUtils.appId(), packageName, dataTwo, time, dataOne, payKey));

            // userid
            params.put("amazonUserId", dataOne);
            // receiptid
            params.put("receiptId", dataTwo);
            // packageName
            params.put("packageName", packageName);
        } else {

            // datasign ext gameid purchasedata time payKey
            md5 = DigestUtils.getMD5(String.format("datasign=%s&ext=%s&gameid=%s&purchasedata=%s&time=%s&%s",
                    dataTwo, ext, MetaUtils.appId(), dataOne, time, payKey));

            // purchaseData
            params.put("purchasedata", dataOne);
            // dataSign
            params.put("datasign", dataTwo);
        }

        // ext
        params.put("ext", ext);
        // time
        params.put(RequestKeys.TIME, time);
        // md5
        params.put(RequestKeys.MD5, md5);

        // The command passed by the caller picks the endpoint. Results reach onNormal and onFail
        // of the PayPlatformDefCallback unchanged.
        String url = Router.makeUrl(uri);
        //perform post request
        OkHttpUtils.postJson().url(url)
                .params(params).build()
                .setAdapter(new JsonParserAdapter<>(BaseRespEntity.class))
                .execute(new CommonResCallbackV1<BaseRespEntity>() {
                    @Override
                    public void onNormal(BaseRespEntity result) {

                        payCallback.onNormal(result);
                    }

                    @Override
                    public void onFail(String errorCode, Throwable e) {

                        payCallback.onFail(errorCode, e);
                    }
                });
    }

    /**
     * 生成支付 URL
     *
     * @param value
     * @param currency
     * @param product
     * @param packageName
     * @param userID
     * @param gameid
     * @param orderNumber
     * @param callback
     */
    public static void createPayUrl(String value, String currency, String product,
                                    String packageName, String userID, String gameid, String orderNumber,
                                    final CommonResCallbackV1<PayUrlEntity> callback) {

        // gameid comes from the argument, not MetaUtils.appId(), and no PID or version is sent.
        Map<String, Object> params = new HashMap<String, Object>();
        // currency
        params.put("currency", currency);
        // gameid
        params.put("gameid", gameid);
        // order_reference
        params.put("order_reference", orderNumber);
        // packageName
        params.put("packagename", packageName);
        // product
        params.put("product", product);
        // time
        String time = TimeUtils.getNowTimeStamp();
        params.put(RequestKeys.TIME, time);
        // userid
        params.put("userid", userID);
        // value
        params.put("value", value);
        // md5
        String md5 = DigestUtils.getMD5(String.format("currency=%s&gameid=%s&order_reference=%s&packagename=%s&product=%s&time=%s&userid=%s&value=%s&%s",
                currency, gameid, orderNumber, packageName, product, time, userID, value, CommonConfig.isDebug() ?
                        "12345678" : MetaUtils.payKey()));
        // The signature covers every sent field except md5, in alphabetical key order, with the
        // debug literal or the configured pay key after the final &.
        params.put(RequestKeys.MD5, md5);

        // Sent with OkHttpUtils.post() rather than postJson. The caller's callback is handed to
        // execute directly, with no wrapping.
        String url = Router.makeUrl(Router.Cmd.GenerateUrl);
        //perform post request
        OkHttpUtils.post().url(url)
                .params(params).build()
                .setAdapter(new JsonParserAdapter<>(PayUrlEntity.class))
                .execute(callback);
    }

    /**
     * Obtain Points For GooglePlay
     *
     * @param orderid            order id
     * @param purchasetoken
     * @param callback
     */
    public static void googlePointsOrderObtain(String orderid, String purchasetoken,
                                               final CommonResCallbackV1<BaseRespEntity> callback) {

        String url = Router.makeUrl(Router.Cmd.GooglePointsObtain);
        String payKey = CommonConfig.isDebug() ? "12345678" : MetaUtils.payKey();

        Map<String, Object> params = new HashMap<String, Object>();
        // orderid
        params.put("orderId", orderid);
        // purchasetoken
        params.put("purchaseToken", purchasetoken);

        // md5
        String md5 = DigestUtils.getMD5(String.format("orderid=%s&purchasetoken=%s&%s",
                orderid, purchasetoken, payKey));
        // Only the order id and token are signed, under the lower-case names orderid and
        // purchasetoken, with no time or game id. For example, order O, token P and key K give
        // orderid=O&purchasetoken=P&K.
        params.put(RequestKeys.MD5, md5);

        // Sent as a GET; onNormal reaches the caller as onSuccess.
        OkHttpUtils.get().url(url)
                .params(params).build()
                .setAdapter(new JsonParserAdapter<>(BaseRespEntity.class))
                .execute(new CommonResCallbackV1<BaseRespEntity>() {
                    @Override
                    public void onNormal(BaseRespEntity result) {
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFail(String errorCode, Throwable e) {
                        callback.onFail(errorCode, e);
                    }
                });
    }

    /**
     * Get order status through orderNO
     *
     * @param orderNO
     * @param callback
     */
    public static void orderStatus(String orderNO, BaseResponseCallback<String> callback) {

        // Carries only the order number and game id, with no time or signature. The reply is
        // parsed as a plain String and handed straight to the caller's callback.
        String url = Router.makeUrl(Router.Cmd.OrderStatus);
        Map<String, Object> params = new HashMap<>();
        params.put("orderno", orderNO);
        params.put("gameid", MetaUtils.appId());

        OkHttpUtils.get().url(url)
                .params(params).build()
                .setAdapter(new JsonParserAdapter<>(String.class))
                .execute(callback);
    }

}
