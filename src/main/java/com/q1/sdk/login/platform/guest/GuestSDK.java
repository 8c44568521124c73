/*
 * Completes guest login locally and, when a Google Play extension is present with guest linking
 * enabled, attaches a Play auth code so the server can link the guest account. onCreate starts the
 * extension's authentication check, and a login that arrives before that check ends is parked via
 * a flag. The check's callback then resumes it on the main thread. Each path ends in
 * platformLoginCallback.onSucceed, with or without the linking fields.
 */
package com.q1.sdk.login.platform.guest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.q1.sdk.common.callback.IQ1Callback;
import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.dynamic.ExpandCallback;
import com.q1.sdk.common.sdk.dynamic.ExpandData;
import com.q1.sdk.common.utils.ParseUtils;
import com.q1.sdk.expand.server.ext.GooglePlayExtra;
import com.q1.sdk.login.LoginPlatformFun;
import com.q1.sdk.login.server.data.LoginParams;
import com.q1.sdk.login.server.utils.GuestLoginSpUtils;
import com.q1.sdk.report.SDKReporterUtils;

public class GuestSDK extends LoginPlatformFun {

    /**
     * Guards both flags below, so that the check finishing and a login starting cannot interleave
     * and lose the parked login.
     */
    private final Object mAuthLock = new Object();
    /**
     * Set when a login is parked while waiting for the authentication check, and cleared once the
     * check finishes.
     */
    private boolean mWaiting = false;
    /**
     * Stays true after the first check result, so later logins fetch the token straight away.
     */
    private boolean mAuthCheckFinished = false;

    /**
     * Used to resume a parked login on the main thread, because the authentication callback may
     * arrive on another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onCreate(Bundle bundle) {
        // The authentication check is started only when the extension exists and guest linking is
        // enabled; otherwise no wait is ever needed.
        GooglePlayExtra googlePlay = GooglePlayExtraHelper.resolve();
        if (googlePlay != null && googlePlay.isGuestLinkEnabled()) {
            // Success and error are treated alike, because the login only needs to know that the
            // check has ended, not its outcome.
            googlePlay.isAuthenticated(new IQ1Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    onAuthCheckFinished();
                }

                @Override
                public void onError(int code, String msg) {
                    onAuthCheckFinished();
                }
            });
        }
    }

    /**
     * 游戏服务完成授权检查的回调
     */
    private void onAuthCheckFinished() {
        boolean waiting;
        // The waiting flag is read and cleared in the same locked block, so a parked login is
        // resumed at most once.
        synchronized (mAuthLock) {
            mAuthCheckFinished = true;
            waiting = mWaiting;
            mWaiting = false;
        }
        SDKLogger.d("google游戏服务已经结束授权");
        if (waiting) {
            SDKLogger.d("google游戏服务已经结束授权，继续游客登陆");
            mMainHandler.post(this::fetchPlayIdToken);
        }
    }

    @Override
    public void requestApi(ExpandData expandData, ExpandCallback expandCallback) {

    }

    @Override
    public void login() {
        guestLogin();
    }

    public void guestLogin() {
        // Both call and success are reported up front, because a guest login always succeeds, with
        // or without Google linking.
        SDKReporterUtils.platformCall(PlatformConstants.Guest.getPlatformTag(), FunctionConstants.LOGIN, getTag());
        SDKReporterUtils.platformSuc(PlatformConstants.Guest.getPlatformTag(), FunctionConstants.LOGIN, getTag());

        // 判断是否需要等待游戏服务授权检查完毕
        GooglePlayExtra googlePlay = GooglePlayExtraHelper.resolve();
        boolean guestLinkEnabled = googlePlay != null && googlePlay.isGuestLinkEnabled();

        // For example, if login runs before the check ends, finished is false and linking is
        // enabled, so waiting becomes true and the method returns; onAuthCheckFinished later posts
        // fetchPlayIdToken.
        synchronized (mAuthLock) {
            if (!mAuthCheckFinished && guestLinkEnabled) {
                // 等待游戏服务授权检查完毕
                mWaiting = true;
                SDKLogger.d("google游戏服务未结束授权，需要等待");
                return;
            }
        }

        fetchPlayIdToken();
    }

    /**
     * 获取Play ID Token（服务器的Auth code）
     */
    private void fetchPlayIdToken() {
        GooglePlayExtra googlePlay = GooglePlayExtraHelper.resolve();
        // Any missing precondition falls back to a plain guest login: no extension, linking
        // disabled, or not connected to game services.
        if (googlePlay == null || !googlePlay.isGuestLinkEnabled() || !googlePlay.isConnectGameService()) {
            finishWithoutGooglePlay();
            return;
        }
        // On success the linking fields are added: the auth code, the extension's client ID and
        // the GooglePlay user type parsed as an int, with -1 if it cannot be parsed.
        // guestFirstLogin is true until the stored conflict flag reports it resolved.
        googlePlay.fetchPlayIdToken(new IQ1Callback<String>() {
            @Override
            public void onSuccess(String authCode) {
                // An empty auth code cannot be used for linking, so it is handled as a plain guest
                // login.
                if (TextUtils.isEmpty(authCode)) {
                    finishWithoutGooglePlay();
                    return;
                }
                // 追加google游客绑定参数
                platformLoginCallback.onSucceed(new LoginParams.LoginParamsBuilder()
                        .constants(getPlatform())
                        .guestLinkedEnabled(true)
                        .guestAuthCode(authCode)
                        .guestLinkedClientId(googlePlay.getGoogleClientId())
                        .guestLinkedUserType(ParseUtils.stringToInt(PlatformConstants.GooglePlay.getUserType(), -1))
                        .guestFirstLogin(!GuestLoginSpUtils.isConflictResolved())
                        .build());
            }

            // A token failure does not fail the login; it drops to a plain guest login.
            @Override
            public void onError(int code, String msg) {
                // 获取失败 照常登录
                finishWithoutGooglePlay();
            }
        });
    }

    /**
     * 不绑定google，照常登录
     */
    private void finishWithoutGooglePlay() {
        // Only the platform constant is set, so the server performs an unlinked guest login.
        platformLoginCallback.onSucceed(new LoginParams.LoginParamsBuilder()
                .constants(getPlatform())
                .build());
    }

    @Override
    public void logout() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public PlatformConstants getPlatform() {
        return PlatformConstants.Guest;
    }

}
