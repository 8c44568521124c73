/*
 * Converts PayParams to and from the forms the pay flow needs. It builds report maps and event
 * parameters, a payload map of ids, and the star-separated order string. It also fills product and
 * role fields before ordering. The parse helpers reverse star-separated strings: each one
 * Base64-decodes, splits on '*' and picks one element by index. Every parse helper returns ""
 * instead of failing on bad input.
 */
package com.q1.sdk.pay;

import android.text.TextUtils;

import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.common.utils.Base64Utils;
import com.q1.sdk.pay.server.data.PayParams;
import com.q1.sdk.report.data.EventParams;
import com.q1.sdk.report.data.GameDataManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayParamsHelper {

    public static HashMap<String, Object> wrapperPayExtraToMap(PayParams paymentInfo) {
        // Keys are fixed, but values come straight from the getters and may be null.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderNo", paymentInfo.getOrderNo());
        map.put("orderItem", paymentInfo.getOrderItem());
        map.put("orderSign", paymentInfo.getOrderSign());
        map.put("serverId", paymentInfo.getServerId());
        map.put("money", paymentInfo.getMoney());
        map.put("productId", paymentInfo.getProductId());
        map.put("productType", paymentInfo.getProductType());
        map.put("payCheckUrl", paymentInfo.getPayNotifyUrl());
        map.put("sdkOrderID", paymentInfo.getSdkOrderID());
        map.put("currencyCode", paymentInfo.getCurrencyType());
        map.put("platformOrderId", paymentInfo.getPlatformOrderId());

        map.put("platform", paymentInfo.getPlatformConstants().getPlatformTag());
        // Only the exact text "1" is kept; any other value, null included, is reported as "0".
        if (TextUtils.equals(paymentInfo.getRetry_state(), "1")) {
            map.put("retry_state", "1");
        } else {
            map.put("retry_state", "0");
        }
        map.put("isThirdPay", paymentInfo.getIsThirdPay());

        return map;
    }

    public static Map<String, String> wrapperDeveloperPayloadToMap(PayParams paymentInfo) {
        // Insertion order is kept: userid and actorid always come first, falling back to the
        // stored user's id and SID when the payment's own ids are empty, and the later keys appear
        // only when their values are non-empty.
        Map<String, String> data = new LinkedHashMap<>();

        if (!TextUtils.isEmpty(paymentInfo.getUserId())) {
            data.put("userid", paymentInfo.getUserId());
        } else {
            data.put("userid", UserSpUtils.getUserId());
        }

        if (!TextUtils.isEmpty(paymentInfo.getRoleId())) {
            data.put("actorid", paymentInfo.getRoleId());
        } else {
            data.put("actorid", UserSpUtils.getUserInfo().getSID());
        }

        if (!TextUtils.isEmpty(paymentInfo.getSdkOrderID())) {
            data.put("orderId", paymentInfo.getSdkOrderID());
        }
        if (!TextUtils.isEmpty(paymentInfo.getPlatformOrderId())) {
            data.put("purchaseOrderId", paymentInfo.getPlatformOrderId());
        }
        if (!TextUtils.isEmpty(paymentInfo.getOrderNo())) {
            data.put("gameOrderId", paymentInfo.getOrderNo());
        }
        if (!TextUtils.isEmpty(paymentInfo.getPlatformObfuscatedAccountId())) {
            data.put("obfuscatedAccountId", paymentInfo.getPlatformObfuscatedAccountId());
        }
        if (!TextUtils.isEmpty(paymentInfo.getPlatformObfuscatedProfileId())) {
            data.put("obfuscatedProfileId", paymentInfo.getPlatformObfuscatedProfileId());
        }

        return data;
    }
    public static PayParams createPaymentInfo(PayParams params) {

        // A googlePayType of 2 means "subs"; any other value means "inapp".
        params.setProductType(params.getGooglePayType() == 2 ? "subs" : "inapp");
        String orderItem = params.orderItem;
        String[] split;
        if (orderItem != null) {
            // Splits on a literal '*': "gem*Gold Pack*com.x.gold" gives productId "com.x.gold" and
            // productName "Gold Pack". "abc" sets only productId. String.split drops trailing
            // empty parts, so "a*b*" gives productId "b" and "*" gives no parts at all.
            split = orderItem.split("\\*");
            if (split.length >= 1) {
                String string = split[split.length - 1];
                params.productId = string;
            }
            if (split.length >= 2) {
                String string2 = split[split.length - 2];
                params.productName = string2;
            }
        }
        // Role name and level always come from GameDataManager and replace any values the caller
        // set.
        params.roleName = GameDataManager.getInstance().getRoleName();
        params.roleLevel = GameDataManager.getInstance().getRoleLevel();
        String extParams = params.extParams;
        if (!TextUtils.isEmpty(extParams)) {
            // getString throws when "desc" is missing, and JSON parsing throws on malformed text;
            // both are caught, leaving desc unchanged.
            try {
                JSONObject jsonObject = new JSONObject(extParams);
                String desc = jsonObject.getString("desc");
                if (!TextUtils.isEmpty(desc)) {
                    params.desc = desc;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the same object it changed in place, not a copy.
        return params;
    }

    public static String wrapperOrderInfo(PayParams paymentInfo) {
        // String concatenation turns a null field into "null", e.g. "A1*null*R3" when userId is
        // null.
        String SdkOrderID = paymentInfo.getSdkOrderID() + "*";
        String userId = paymentInfo.getUserId() + "*";
        String roleId = paymentInfo.getRoleId();
        return SdkOrderID + userId + roleId;
    }

    public static EventParams.Builder getPayParamsBuilder(PayParams params) {
        EventParams.Builder builder = new EventParams.Builder();
        // Without params the builder carries only the stored user id.
        if (params == null) {
            return (new EventParams.Builder()).userId(UserSpUtils.getUserId());
        } else {
            return builder.platform(params.platformConstants.getPlatformTag()).serverId(params.serverId)
                    .userId(params.userId).amount(params.money).roleId(params.roleId)
                    .roleName(GameDataManager.getInstance().getRoleName())
                    .roleLevel(GameDataManager.getInstance().getRoleLevel())
                    .orderNo(params.orderNo).payCurrencyType(params.currencyType)
                    .extras(wrapperPayExtraToMap(params));
        }
    }

    /**
     * Same fields as getPayParamsBuilder, but the builder is finished here with build().
     */
    public static EventParams getPaymentEventParams(PayParams params) {
        if (params == null) {
            return (new EventParams.Builder()).userId(UserSpUtils.getUserId()).build();
        } else {
            return (new EventParams.Builder()).platform(params.platformConstants.getPlatformTag()).serverId(params.serverId)
                    .userId(params.userId).amount(params.money).roleId(params.roleId)
                    .roleName(GameDataManager.getInstance().getRoleName())
                    .roleLevel(GameDataManager.getInstance().getRoleLevel())
                    .orderNo(params.orderNo).payCurrencyType(params.currencyType)
                    .extras(wrapperPayExtraToMap(params)).build();
        }
    }

    /**
     * Returns "" for empty input, an empty decode or an index outside the parts. Otherwise it
     * returns the part at index, e.g. decoded "A1*U2*R3" with index 1 gives "U2". Trailing empty
     * parts are dropped by split, so with "A1*U2*" index 2 is out of range.
     */
    public static String parseDeveloperPayload(String obfuscatedAccountId, int index) {
        if (!TextUtils.isEmpty(obfuscatedAccountId)) {

            String decodeStr = Base64Utils.decodeToString(obfuscatedAccountId);
            if (TextUtils.isEmpty(decodeStr)) {
                return "";
            }

            String[] split = decodeStr.split("\\*");
            if (split == null || index < 0 || index >= split.length) {
                return "";
            }

            String result = split[index];
            if (result != null) {
                return result;
            }
        }
        return "";
    }

    /**
     * Same decode, split and bounds rules as parseDeveloperPayload, applied to the account-id
     * string.
     */
    public static String parseObfuscatedAccountId(String obfuscatedAccountId, int index) {
        if (!TextUtils.isEmpty(obfuscatedAccountId)) {

            String decodeStr = Base64Utils.decodeToString(obfuscatedAccountId);
            if (TextUtils.isEmpty(decodeStr)) {
                return "";
            }

            String[] split = decodeStr.split("\\*");
            if (split == null || index < 0 || index >= split.length) {
                return "";
            }

            String result = split[index];
            if (result != null) {
                return result;
            }
        }
        return "";
    }

    /**
     * Index 0, 1 and 2 match the sdkOrderId, userId, roleId order that wrapperOrderInfo writes.
     */
    public static String parseSdkOrderId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 0);
    }

    public static String parseUserId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 1);
    }

    public static String parseRoleId(String obfuscatedAccountId) {
        return parseObfuscatedAccountId(obfuscatedAccountId, 2);
    }

    /**
     * Same rules for the profile-id string; the helpers below read its index 1 and 2.
     */
    public static String parseObfuscatedProfileId(String obfuscatedProfileId, int index) {
        if (!TextUtils.isEmpty(obfuscatedProfileId)) {
            String decodeStr = Base64Utils.decodeToString(obfuscatedProfileId);
            if (TextUtils.isEmpty(decodeStr)) {
                return "";
            }

            String[] split = decodeStr.split("\\*");
            if (split == null || index < 0 || index >= split.length) {
                return "";
            }

            String result = split[index];
            if (result != null) {
                return result;
            }
        }
        return "";
    }

    public static String parseUUID(String obfuscatedProfileId) {
        return parseObfuscatedProfileId(obfuscatedProfileId, 1);
    }

    public static String parseProductType(String obfuscatedProfileId) {
        return parseObfuscatedProfileId(obfuscatedProfileId, 2);
    }

}
