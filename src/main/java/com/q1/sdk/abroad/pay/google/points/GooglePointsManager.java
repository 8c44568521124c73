/*
 * Finds Google Play purchases whose product id ends with a configured suffix, checks with the
 * server which of them are not yet granted, offers those to the player, and then confirms the
 * grant. checkGooglePoints is called per purchase to fill googlePointsMap.
 * queryGooglePointsProducts then attaches product details and starts showGooglePointsDialog, which
 * asks the server about each order and collects ungranted ones in googlePointsCallbackMap.
 * requestGooglePoints sends the confirm requests and removes granted entries from googlePointsMap.
 * All state is static and shared, so a pending entry persists across calls until its confirm
 * succeeds.
 */
package com.q1.sdk.abroad.pay.google.points;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import bolts.CancellationTokenSource;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.q1.sdk.abroad.R;
import com.q1.sdk.abroad.callback.RequestCallback;
import com.q1.sdk.abroad.callback.ResultCallback;
import com.q1.sdk.abroad.core.Q1Sdk;
import com.q1.sdk.abroad.entity.BaseRespEntity;
import com.q1.sdk.abroad.http.HttpHelper;
import com.q1.sdk.abroad.pay.common.PayReport;
import com.q1.sdk.abroad.pay.common.product.ProductDetail;
import com.q1.sdk.abroad.pay.google.GooglePay;
import com.q1.sdk.abroad.pay.google.points.dialog.GooglePointsDialog;
import com.q1.sdk.abroad.reportV2.data.GameDataManager;
import com.q1.sdk.abroad.util.AccountUtils;
import com.q1.sdk.abroad.util.LogUtils;
import com.q1.sdk.abroad.util.MetaUtils;
import com.q1.sdk.abroad.util.ToastUtils;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePointsManager {

    /**
     * Game-supplied receiver used when the points control value is 1; while null,
     * getGooglePointsListener falls back to a stub that only logs.
     */
    private static GooglePointsListener googlePointsListener;

    /**
     * Pending purchases keyed by their first product id. checkGooglePoints fills it, the detail
     * query and the server check read it, and an entry is removed only on a successful confirm. A
     * second purchase with the same product id replaces the earlier entry.
     */
    private static Hashtable<String, GooglePointsData> googlePointsMap = new Hashtable<>();

    /**
     * Orders the server reported as not yet granted during the latest check; cleared at the start
     * of every checkGooglePointsObtain run.
     */
    private static Hashtable<String, GooglePointsData> googlePointsCallbackMap = new Hashtable<>();

    /**
     * Built-in dialog currently shown, or null; reset to null on dismiss so the next round creates
     * a new dialog instead of refreshing a closed one.
     */
    private static GooglePointsDialog googlePointsDialog;

    /**
     * Returns true and records the purchase only when the control value is not 0, the first
     * product id ends with the configured suffix, and the account identifiers pass
     * checkAccountIdentifiers. Example: with suffix "_pts", product "gem_pts" and no identifiers,
     * it returns true and stores an entry under "gem_pts".
     */
    public static boolean checkGooglePoints(Purchase purchase) {
        int googlePointsControl = MetaUtils.getGooglePointsControl();
        String googlePointProductEnd = MetaUtils.getGooglePointsProductEnd();
        if (googlePointsControl == 0) {
            LogUtils.d("GooglePointsManager:checkGooglePoints, googlePointsControl is 0 not open googlePoints");
            return false;
        }
        // Only the first product of the purchase is checked and used as the key; an empty product
        // list makes get(0) throw.
        String productId = purchase.getProducts().get(0);
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (!TextUtils.isEmpty(productId)
                && productId.endsWith(googlePointProductEnd)
                && checkAccountIdentifiers(accountIdentifiers)) {
            GooglePointsData googlePointsData = new GooglePointsData();
            // A null or empty order id is stored as an empty string so that later logging and the
            // server call receive a non-null value.
            googlePointsData.setOrderId(TextUtils.isEmpty(purchase.getOrderId()) ? "" : purchase.getOrderId());
            googlePointsData.setOriginalJson(purchase.getOriginalJson());
            googlePointsData.setPackageName(purchase.getPackageName());
            googlePointsData.setProducts(purchase.getProducts());
            googlePointsData.setPurchaseState(purchase.getPurchaseState());
            googlePointsData.setPurchaseTime(purchase.getPurchaseTime());
            googlePointsData.setPurchaseToken(purchase.getPurchaseToken());
            googlePointsData.setQuantity(purchase.getQuantity());
            googlePointsData.setSignature(purchase.getSignature());
            googlePointsData.setAcknowledged(purchase.isAcknowledged());
            googlePointsMap.put(productId, googlePointsData);
            LogUtils.d("GooglePointsManager:checkGooglePoints, find googlePoint order:" + productId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns at once with an empty map; otherwise it requests details for every pending product
     * id and starts the dialog flow when the query answers.
     */
    public static void queryGooglePointsProducts() {
        if (googlePointsMap.isEmpty()) {
            LogUtils.d("GooglePointsManager:queryGooglePointsProducts, no google points product");
            return;
        }
        queryProductsAsync(
                googlePointsMap.keySet().toArray(new String[0]),
                new ResultCallback<List<ProductDetail>>() {
                    @Override
                    public void onResult(List<ProductDetail> data) {
                        // Details for ids that are not in the map are ignored; entries with no
                        // returned details keep no ProductDetail but still enter the dialog flow.
                        for (ProductDetail productDetail : data) {
                            GooglePointsData googlePointsData =
                                    googlePointsMap.get(productDetail.getProductId());
                            if (googlePointsData != null) {
                                LogUtils.d(
                                        "GooglePointsManager:queryGooglePointsProducts, product:"
                                                + productDetail.getProductId()
                                                + " already query productDetail");
                                googlePointsData.setProductDetail(productDetail);
                            }
                        }
                        showGooglePointsDialog();
                    }
                });
    }

    private static boolean checkAccountIdentifiers(AccountIdentifiers accountIdentifiers) {
        if (accountIdentifiers == null) {
            // Missing identifiers are treated as valid
            return true;
        }
        String obfuscatedAccountId = accountIdentifiers.getObfuscatedAccountId();
        String obfuscatedProfileId = accountIdentifiers.getObfuscatedProfileId();
        return TextUtils.isEmpty(obfuscatedAccountId) || TextUtils.isEmpty(obfuscatedProfileId);
    }

    private static void queryProductsAsync(
            String[] productIds, ResultCallback<List<ProductDetail>> callback) {
        // Relies on a manager registered as "googlePay" being a GooglePay; if it is absent or of
        // another type, the cast or the call fails.
        GooglePay googlePay =
                (GooglePay) Q1Sdk.sharedInstance().getManager("googlePay");
        googlePay.queryProductsAsync(productIds, "inapp", callback);
    }

    /**
     * Proceeds only when there are pending entries, the user id is not empty and a role is logged
     * in. The control value is read once here and captured, so every server answer in this round
     * uses the same display mode.
     */
    private static void showGooglePointsDialog() {
        if (!googlePointsMap.isEmpty()
                && !TextUtils.isEmpty(AccountUtils.getUserId())
                && Q1Sdk.sharedInstance().getRoleLogin()) {
            int googlePointsControl = MetaUtils.getGooglePointsControl();

            // Both branches post through this main-looper handler, so the game listener and the
            // dialog always run on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper());
            checkGooglePointsObtain(
                    new GooglePointsListener() {
                        @Override
                        public void showDialog(final GooglePointsData[] googlePointsDatas) {
                            // Mode 1 hands the orders to the game listener instead of the built-in
                            // dialog; any other value that reaches this point uses the dialog.
                            if (googlePointsControl == 1) {
                                handler.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                getGooglePointsListener()
                                                        .showDialog(googlePointsDatas);
                                            }
                                        });
                                return;
                            }
                            handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Every ungranted-order answer lands here, so an open
                                            // dialog is refreshed with the growing list instead of
                                            // a second dialog being stacked.
                                            if (googlePointsDialog != null) {
                                                googlePointsDialog.refresh(googlePointsDatas);
                                            } else {
                                                googlePointsDialog =
                                                        new GooglePointsDialog(googlePointsDatas);
                                                googlePointsDialog.setOnDismissListener(
                                                        new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(
                                                                    DialogInterface dialog) {
                                                                googlePointsDialog = null;
                                                            }
                                                        });
                                                googlePointsDialog.show();
                                            }
                                        }
                                    });
                        }
                    });
        } else {
            LogUtils.d("GooglePointsManager:showGooglePointsDialog, not login/googlePointProduct ");
        }
    }

    /**
     * Sends one obtain check per pending order, and only an error answer counts as not yet
     * granted. Each error adds its order and calls the listener with the whole set collected so
     * far. With three ungranted orders the listener fires three times, with one, two and three
     * entries.
     */
    private static void checkGooglePointsObtain(GooglePointsListener googlePointsListener) {
        googlePointsCallbackMap.clear();
        // The values are copied to an array, so the loop walks a snapshot rather than the live
        // Hashtable.
        Collection<GooglePointsData> values = googlePointsMap.values();
        for (final GooglePointsData googlePointsData :
                values.toArray(new GooglePointsData[] {})) {
            LogUtils.d(
                    "GooglePointsManager:checkGooglePointsObtain, "
                            + googlePointsData.getOrderId()
                            + " | "
                            + googlePointsData.getPurchaseToken());
            HttpHelper.googlePointsOrderObtain(
                    googlePointsData.getOrderId(),
                    googlePointsData.getPurchaseToken(),
                    new RequestCallback<BaseRespEntity>() {

                        @Override
                        public void onStart() {}

                        @Override
                        public void onSuccess(BaseRespEntity data) {
                            LogUtils.d(
                                    "GooglePointsManager:checkGooglePointsObtain, "
                                            + googlePointsData.getOrderId()
                                            + " | "
                                            + googlePointsData.getPurchaseToken()
                                            + " already obtain");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtils.d(
                                    "GooglePointsManager:checkGooglePointsObtain, "
                                            + googlePointsData.getOrderId()
                                            + " | "
                                            + googlePointsData.getPurchaseToken()
                                            + " not obtain");
                            // Keyed by first product id, like googlePointsMap, so repeated answers
                            // for the same product in one run collapse into one entry.
                            googlePointsCallbackMap.put(
                                    googlePointsData.getProducts().get(0), googlePointsData);
                            LogUtils.d(
                                    "GooglePointsManager:showDialog, "
                                            + googlePointsCallbackMap.keySet().toString());
                            googlePointsListener.showDialog(
                                    googlePointsCallbackMap.values().toArray(new GooglePointsData[] {}));
                        }

                        @Override
                        public void onFinish() {}
                    },
                    new CancellationTokenSource());
        }
    }

    /**
     * Never returns null; when no listener is set, each call returns a new stub that only logs a
     * warning.
     */
    public static GooglePointsListener getGooglePointsListener() {
        return googlePointsListener == null
                ? new GooglePointsListener() {
                    @Override
                    public void showDialog(GooglePointsData[] googlePointsDatas) {
                        LogUtils.w(getClass().getSimpleName() + "not set GooglePointsListener");
                    }
                }
                : googlePointsListener;
    }

    public static void setGooglePointsListener(GooglePointsListener googlePointsListener) {
        GooglePointsManager.googlePointsListener = googlePointsListener;
    }

    /**
     * Builds the account JSON from the current GameDataManager role and server. A JSONException is
     * only printed, and whatever fields were already added are still sent.
     */
    public static void requestGooglePoints(GooglePointsData[] googlePointsDatas) {
        JSONObject jsonObject = new JSONObject();
        try {
            String roleId = GameDataManager.getInstance().getRoleId();
            jsonObject.put("actorId", TextUtils.isEmpty(roleId) ? "" : roleId);
            jsonObject.put("productType", "inapp");
            jsonObject.put("serverId", GameDataManager.getInstance().getServerId());
            jsonObject.put("userId", AccountUtils.getUserId());
            jsonObject.put("uuid", Q1Sdk.sharedInstance().getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGooglePoints(googlePointsDatas, jsonObject.toString());
    }

    /**
     * Works like the other public overload, but the caller supplies the role and server; a null or
     * empty role becomes an empty string.
     */
    public static void requestGooglePoints(
            GooglePointsData[] googlePointsDatas, String roleId, int serverId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("actorId", TextUtils.isEmpty(roleId) ? "" : roleId);
            jsonObject.put("productType", "inapp");
            jsonObject.put("serverId", serverId);
            jsonObject.put("userId", AccountUtils.getUserId());
            jsonObject.put("uuid", Q1Sdk.sharedInstance().getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestGooglePoints(googlePointsDatas, jsonObject.toString());
    }

    /**
     * Sends one confirm request per order, carrying the purchase JSON, its signature and the
     * shared account JSON, and reports start, success and error events.
     */
    private static void requestGooglePoints(
            GooglePointsData[] googlePointsDatas, String accountReqJson) {
        for (final GooglePointsData googlePointsData : googlePointsDatas) {
            PayReport.track(googlePointsData.getDataMap(), "googleGoodsGet");
            HttpHelper.googlePointsOrderConfirm(
                    googlePointsData.getOriginalJson(),
                    googlePointsData.getSignature(),
                    accountReqJson,
                    new RequestCallback<BaseRespEntity>() {
                        @Override
                        public void onStart() {}

                        @Override
                        public void onSuccess(BaseRespEntity data) {
                            LogUtils.d(
                                    "GooglePointsManager:requestGooglePoints, "
                                            + googlePointsData.getOrderId()
                                            + " success");
                            // Only a successful confirm removes the order, so a failed one stays
                            // pending and appears again on the next check.
                            googlePointsMap.remove(googlePointsData.getProducts().get(0));
                            ToastUtils.showTips(
                                    Q1Sdk.sharedInstance()
                                            .getContext()
                                            .getString(R.string.str_point_success));
                            PayReport.track(
                                    googlePointsData.getDataMap(),
                                    "googleGoodsGetSuc");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtils.d(
                                    "GooglePointsManager:requestGooglePoints, "
                                            + googlePointsData.getOrderId()
                                            + " fail "
                                            + msg);
                            // Error code 2 selects the repeat-failure message; every other code
                            // shows the general failure message.
                            if (code == 2) {
                                ToastUtils.showTips(
                                        Q1Sdk.sharedInstance()
                                                .getContext()
                                                .getString(R.string.str_point_fail_repeat));
                            } else {
                                ToastUtils.showTips(
                                        Q1Sdk.sharedInstance()
                                                .getContext()
                                                .getString(R.string.str_point_fail));
                            }
                            PayReport.track(
                                    googlePointsData.getDataMap(),
                                    "googleGoodsGetError",
                                    code,
                                    msg);
                        }

                        @Override
                        public void onFinish() {}
                    },
                    new CancellationTokenSource());
        }
    }
}
