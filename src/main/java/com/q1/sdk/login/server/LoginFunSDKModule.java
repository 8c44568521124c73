/*
 * Talks to the account server to refresh the session and bind accounts, and clears the stored
 * account on logout. Each request starts from baseParams and gets its own fields; post then signs
 * it and sends it as JSON to the host Router picks. Replies are parsed into AccountRsp.
 * refreshSession reports to its LoginCallback on the main thread, while bcBinding only logs the
 * outcome and saves the account on success.
 */
package com.q1.sdk.login.server;

import android.os.Handler;
import android.os.Looper;

import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.net.okhttp.parser.JsonParserAdapter;
import com.q1.common.util.HMACSHA256Helper;
import com.q1.common.util.OkHttpUtils;
import com.q1.common.util.StringUtil;
import com.q1.common.util.TimeUtils;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.error.login.LoginErrorType;
import com.q1.sdk.common.net.Router;
import com.q1.sdk.common.user.UserInfo;
import com.q1.sdk.common.user.UserSpUtils;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.login.server.data.LoginParams;
import com.q1.sdk.login.server.data.LoginResult;
import com.q1.sdk.login.server.error.LoginError;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's login module as the window's dialogs call it: log out, refresh the session with the
 * stored refresh token, bind a platform account. Requests are signed like the other account
 * server calls (HMAC-SHA256 of the lower-cased, sorted params with the app key).
 */
public class LoginFunSDKModule extends Q1Object.Q1HttpObject {

    /**
     * Shared main-thread handler. Refresh outcomes and account saves are posted through it, so
     * LoginCallback and UserSpUtils.saveUserInfo run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Forgets the stored account, so nothing logs in with it again. */
    public void logoutAll() {
        UserSpUtils.cleanUserCache();
    }

    /**
     * Trades the stored refresh token for a new session; on success the account is saved.
     */
    public void refreshSession(final LoginFunSDK.LoginCallback callback) {
        Map<String, Object> params = baseParams();
        // The stored refresh token goes in unchanged and, like every param added before post, is
        // covered by the signature.
        params.put("refreshToken", UserSpUtils.getRefreshToken());
        post(Router.Cmd.REFRESH_TOKEN, params, new BaseResponseCallback<AccountRsp>() {
            @Override
            public void onSuccess(AccountRsp response) {
                mainHandler.post(() -> {
                    // Success needs both errorCode 0 and a non-null result. For example, errorCode
                    // 0 with no result still fails as Q1_SESSION_REFRESH_FAIL with devCode "0".
                    if (response != null && response.errorCode == 0 && response.result != null) {
                        // The account is saved before the callback runs, so anything the callback
                        // reads from UserSpUtils already holds the new session.
                        UserSpUtils.saveUserInfo(response.result);
                        callback.onSuccess(new LoginResult(response.result));
                    } else {
                        // A null reply gets an empty devCode and the message "empty answer";
                        // otherwise the server's errorCode and message are used.
                        fail(callback, response == null ? "" : response.errorCode + "",
                                response == null ? "empty answer" : response.message, LoginErrorType.Q1_SESSION_REFRESH_FAIL);
                    }
                });
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                // Transport failures use the HTTP client's code as devCode and the throwable's
                // text as the message ("null" when there is none).
                mainHandler.post(() -> fail(callback, code + "", String.valueOf(throwable), LoginErrorType.Q1_NETWORK_ERROR));
            }
        });
    }

    /**
     * Binds the platform account of the params to its SDK user; the bound account is saved.
     */
    public void bcBinding(LoginParams loginParams) {
        // Null account fields are sent as empty strings, so every key is present when the params
        // are signed.
        Map<String, Object> params = baseParams();
        params.put("openAppId", text(loginParams.getOpenAppId()));
        params.put("token", text(loginParams.getToken()));
        params.put("userId", text(loginParams.getUserId()));
        // getConstants() must have been set on the builder, because its user type is read here
        // with no null check.
        params.put("userType", loginParams.getConstants().getUserType());
        post(Router.Cmd.USER_BIND, params, new BaseResponseCallback<AccountRsp>() {
            @Override
            public void onSuccess(AccountRsp response) {
                if (response != null && response.errorCode == 0 && response.result != null) {
                    SDKLogger.i("bcBinding succeeded for " + loginParams.getUserId());
                    // Only the save is posted to the main thread; the logging runs on the
                    // callback's thread, and no caller is told the result.
                    mainHandler.post(() -> UserSpUtils.saveUserInfo(response.result));
                } else {
                    SDKLogger.e("bcBinding refused: " + (response == null ? "empty answer" : response.errorCode + " " + response.message));
                }
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                SDKLogger.e("bcBinding failed: " + code + " " + throwable);
            }
        });
    }

    /**
     * Every error built here is tagged with PlatformConstants.BC and logged under refreshSession,
     * which is the only caller.
     */
    private static void fail(LoginFunSDK.LoginCallback callback, String devCode, String message, LoginErrorType type) {
        LoginError error = new LoginError(PlatformConstants.BC, devCode, message, type);
        SDKLogger.e("refreshSession failed: " + error);
        callback.onError(error);
    }

    /**
     * The params go into a TreeMap, so they stay key-sorted. post later adds sign to this same
     * map, and the timestamp makes each request's signature differ.
     */
    private static Map<String, Object> baseParams() {
        Map<String, Object> params = new TreeMap<>();
        params.put("APPID", MetaUtils.appId());
        params.put("PID", MetaUtils.pid());
        params.put("clienttype", 2);
        params.put("timestamp", TimeUtils.getNowTimeStamp());
        return params;
    }

    private static void post(Router.Cmd cmd, Map<String, Object> params, BaseResponseCallback<AccountRsp> callback) {
        // Keys are lower-cased into a second sorted map used only for the signature, while the
        // request body keeps the original casing. For example, APPID is signed as appid but sent
        // as APPID.
        Map<String, Object> lowerCase = new TreeMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            lowerCase.put(StringUtil.toLowerCaseEN(entry.getKey()), entry.getValue());
        }
        // sign is added after the signature string is built, so it is never part of what it signs;
        // the HMAC key is the manifest's Q1_APP_KEY.
        params.put("sign", HMACSHA256Helper.sha256_HMAC(StringUtil.convertMap2String(lowerCase), MetaUtils.appKey()));
        OkHttpUtils.postJson().url(Router.getNormalHost(cmd) + cmd.getPath()).params(params).build()
                .setAdapter(new JsonParserAdapter<>(AccountRsp.class)).execute(callback);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The account server's answer. */
    static class AccountRsp {
        /**
         * Filled from the reply JSON. If the JSON has no errorCode, the value stays 0, which the
         * callers treat as success whenever result is present.
         */
        int errorCode;
        String message;
        UserInfo result;
    }
}
