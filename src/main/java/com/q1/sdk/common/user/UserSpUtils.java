/*
 * Persists the logged-in account's session state as separate preference entries through SpUtils,
 * with a static getter and setter for each key. saveUserInfo is the main write path: it copies
 * every field of a UserInfo into storage, derives the trial flag and login time, and then posts
 * the object on LiveDataBus. getUserInfo rebuilds a UserInfo from the stored entries, and
 * cleanUserCache removes a subset of them. The class holds no state of its own; everything lives
 * in preferences.
 */
package com.q1.sdk.common.user;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.q1.common.util.SpUtils;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.livedata.BusForeverConstant;
import com.q1.sdk.common.livedata.LiveDataBus;

import java.util.HashMap;
import java.util.Map;

public class UserSpUtils {


    /**
     * Storage keys, one per field; renaming one leaves values already saved under the old string
     * unreachable.
     */
    private static String KEY_SESSION_ID = "q1_access_token";
    private static String HEAD_REFRESH_TOKEN = "q1_refresh_token";
    private static String KEY_LOGIN_TIME = "q1_login_time";
    private static String KEY_LOGIN_OPEN_INFO = "q1_open_info";
    private static String KEY_LOGIN_USER_ID = "q1_user_id";
    private static String KEY_LOGIN_USER_TYPE_LIST = "q1_user_type_list";
    private static String KEY_LOGIN_ID_AUTH = "q1_id_auth_status";
    private static String KEY_LOGIN_ID_PLATFORM_CODE = "q1_id_platform_code";
    private static String KEY_EMAIL = "q1_email";
    private static String KEY_USER_LIST = "q1_user_list";
    private static String KEY_BIND_USER_LIST = "q1_bind_user_list";
    private static String KEY_TRIAL = "q1_trial";

    private static String KEY_LOGIN_PLATFORM = "q1_latest_login_platform";

    public static String getSession() {
        return SpUtils.getString(KEY_SESSION_ID);
    }

    public static void saveSession(final String sessionId) {
        SpUtils.putString(KEY_SESSION_ID, sessionId);
        // Every session save also stamps the login time in whole seconds, e.g. 12345 ms becomes 12
        // by integer division.
        saveLoginTime(System.currentTimeMillis() / 1000);
    }

    public static String getRefreshToken() {
        return SpUtils.getString(HEAD_REFRESH_TOKEN);
    }

    public static void saveRefreshToken(final String refreshToken) {
        SpUtils.putString(HEAD_REFRESH_TOKEN, refreshToken);
    }

    public static void saveLoginTime(long loginTime) {
        SpUtils.putLong(KEY_LOGIN_TIME, loginTime);
    }

    /**
     * Alias of getLoginTime; both read the same seconds value written by saveLoginTime.
     */
    public static long getLastLoginTime() {
        return getLoginTime();
    }

    public static long getLoginTime() {
        return SpUtils.getLong(KEY_LOGIN_TIME);
    }

    public static void saveOpenInfo(final String openInfo) {
        SpUtils.putString(KEY_LOGIN_OPEN_INFO, openInfo);
    }

    public static String getOpenInfo() {
        return SpUtils.getString(KEY_LOGIN_OPEN_INFO);
    }

    public static String getUserId() {
        return SpUtils.getString(KEY_LOGIN_USER_ID);
    }

    public static void saveUserId(final String userId) {
        SpUtils.putString(KEY_LOGIN_USER_ID, userId);
    }

    public static String getUserTypeList() {
        return SpUtils.getString(KEY_LOGIN_USER_TYPE_LIST);
    }

    public static void saveUserTypeList(final String userTypeList) {
        SpUtils.putString(KEY_LOGIN_USER_TYPE_LIST, userTypeList);
    }

    public static String getUserList() {
        return SpUtils.getString(KEY_USER_LIST);
    }

    public static void saveUserList(final String userList) {
        SpUtils.putString(KEY_USER_LIST, userList);
    }

    public static String getBindUserList() {
        return SpUtils.getString(KEY_BIND_USER_LIST);
    }

    public static void saveBindUserList(final String userList) {
        SpUtils.putString(KEY_BIND_USER_LIST, userList);
    }

    public static void saveTrial(final boolean trial) {
        SpUtils.putBoolean(KEY_TRIAL, trial);
    }

    public static boolean isTrial() {
        // Defaults to true when nothing has been saved, so an account whose trial flag was never
        // written counts as trial.
        return SpUtils.getBoolean(KEY_TRIAL, true);
    }

    /**
     * 是否为游客走试玩游戏模式
     */
    public static boolean isVisitor() {
        // Needs both a non-empty session and the trial flag; with a session present and the flag
        // never saved, the default of true makes this return true.
        return !TextUtils.isEmpty(getSession()) && isTrial();
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo() {
        // Built only from stored values; the user id is not passed to this constructor, and the
        // email travels separately in the extra field.
        UserInfo userInfo = new UserInfo(getSession(),
                getRefreshToken(), getUserTypeList(), getUserList(), getBindUserList(), getOpenInfo(), getPlatformCode());
        Map<String, String> map = new HashMap<>();
        map.put("email",getEmail());
        // Extra becomes a JSON object with a single email key, e.g. {"email":"x"}; Gson drops a
        // null map value by default, so with no email saved the result is {}.
        userInfo.setExtra(new Gson().toJson(map));
        return userInfo;
    }

    public static void saveUserInfo(UserInfo userInfo) {
        saveSession(userInfo.getSession());
        saveRefreshToken(userInfo.getRefreshToken());
        saveUserId(userInfo.getUserId());
        saveUserTypeList(userInfo.getUserTypeList());
        saveUserList(userInfo.getUserList());
        saveBindUserList(userInfo.getBindUserList());
        saveOpenInfo(userInfo.getOpenInfo());
        // Trial is true only when isTry equals the string "1"; any other value, including null,
        // stores false, which overrides the true default of isTrial.
        saveTrial(TextUtils.equals(userInfo.getIsTry(), "1"));
        saveLoginTime(System.currentTimeMillis() / 1000);
        savePlatformCode(userInfo.getPlatformCode());
        // Observers are notified last, after every field write has been issued.
        LiveDataBus.get().with(BusForeverConstant.User.userInfo, UserInfo.class).setValue(userInfo);
    }

    public static void savePlatformCode(final int idPlatformCode) {
        SpUtils.putInt(KEY_LOGIN_ID_PLATFORM_CODE, idPlatformCode);
    }

    public static int getPlatformCode() {
        // Returns -1 when no platform code has been saved.
        return SpUtils.getInt(KEY_LOGIN_ID_PLATFORM_CODE, -1);
    }

    @Deprecated
    public static void saveIdAuth(final int idAuth) {
        SpUtils.putInt(KEY_LOGIN_ID_AUTH, idAuth);
    }

    @Deprecated
    public static int getIdAuth() {
        return SpUtils.getInt(KEY_LOGIN_ID_AUTH, 0);
    }

    public static String getEmail() {
        return SpUtils.getString(KEY_EMAIL);
    }

    public static void saveEmail(String email) {
        SpUtils.putString(KEY_EMAIL, email);
    }

    /**
     * 删除最后的登录方式
     */
    public static void removeLatestLoginPlatform() {
        // Writes -1 instead of removing the key, so lastLoginPlatform afterwards returns -1 rather
        // than the PlatformConstants fallback.
        SpUtils.putInt(KEY_LOGIN_PLATFORM, -1);
    }

    public static int lastLoginPlatform() {
        // The PlatformConstants fallback applies only while the key has never been written.
        return SpUtils.getInt(KEY_LOGIN_PLATFORM, PlatformConstants.Default.getOldPlatform());
    }

    public static void saveLatestLoginPlatform(int platform){
        SpUtils.putInt(KEY_LOGIN_PLATFORM,platform);
    }


    /**
     * 清空用户信息的缓存
     */
    public static void cleanUserCache() {
        // Removes the tokens, login time, open info, user id, type list, id auth and email; the
        // user list, bind list, trial flag, platform code and latest login platform are kept.
        SpUtils.remove(HEAD_REFRESH_TOKEN);
        SpUtils.remove(KEY_LOGIN_TIME);
        SpUtils.remove(KEY_SESSION_ID);
        SpUtils.remove(KEY_LOGIN_OPEN_INFO);
        SpUtils.remove(KEY_LOGIN_USER_ID);
        SpUtils.remove(KEY_LOGIN_USER_TYPE_LIST);
        SpUtils.remove(KEY_LOGIN_ID_AUTH);
        SpUtils.remove(KEY_EMAIL);
    }


}
