/*
 * Builds the full request URL for each Cmd by joining a host chosen in getHost with the command's
 * path. The host depends on whether the APK is a debug build, whether Q1BaseUtils reports an
 * overseas build, and on values stored in ReportDataManager. For release builds outside the
 * overseas case, SDK hosts are assembled at call time from a fixed prefix, the stored domain and a
 * v2 or v4 path; the other hosts are constants. Any command without an explicit case falls to the
 * registration host.
 */
package com.q1.sdk.apm.network;

import android.text.TextUtils;

import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.EnvironmentUtils;
import com.q1.sdk.apm.utils.Q1BaseUtils;

public class Router {

    /**
     * Calls toString on the stored value, so the "domain" entry must be present when a release
     * host is built.
     */
    public static String getDomain(){
        return ReportDataManager.getInstance().getData("domain").toString();
    }
    //eaHost
    //登录
    private static final String HOST_LOGIN_EA = "https://login-ea.vendor.example/mapi.asmx/";
    //注册(包含账号绑定)
    private static final String HOST_REGISTER_EA = "https://passport-ea.vendor.example/mapi.asmx/";
    //sdk接口ea(不包含账号绑定)
    private static final String HOST_SDK_API_EA = "https://sdkapi.vendor.example/api/sdk/v2/";
    private static final String HOST_SDK_API_OVERSEAS_EA = "https://sdkapi-ea.vendor.example/api/overseas/sdk/v2/";
    private static final String HOST_SDK_API_OVERSEAS_EA_V4 = "https://sdkapi-ea.vendor.example/api/overseas/sdk/v4/";
    //上报ea
    private static final String HOST_APPDATA_EA = "https://appdata-ea.vendor.example/v2/api/";
    //pay-confirm-ea
    private static final String HOST_APPPAYCONFIRM_EA = "https://paycheck-ea.vendor.example/api/";
    //订单ea
    private static final String HOST_ORDER_EA = "https://p-m-ea.vendor.example/payment/";


    //预设线上账户前缀(拼接domain)
    private static final String HOST_SDK_API_RELEASE_PREFIX = "https://sdkapi.";

    //debugHost
    private static final String HOST_LOGIN_DEBUG = "http://login.test.vendor.example:800/mapi.asmx/";
    private static final String HOST_REGISTER_DEBUG = "http://passport.test.vendor.example:800/mapi.asmx/";
    //sdk接口debug(不包含账号绑定)
    private static final String HOST_SDK_API_DEBUG = "http://sdkapi.test.vendor.example:800/api/sdk/v2/";
    private static final String HOST_SDK_API_DEBUG_V4 = "http://sdkapi.test.vendor.example:800/api/sdk/v4/";
    private static final String HOST_SDK_API_OVERSEAS = "http://sdk-overseas-api.dev.vendor-ops.example/api/overseas/sdk/v2/";
    private static final String HOST_SDK_API_OVERSEAS_V4 = "http://sdk-overseas-api.dev.vendor-ops.example/api/overseas/sdk/v4/";

    //上报debug
    private static final String HOST_APPDATA_DEBUG = "http://appdata.test.vendor.example:800/v2/api/";
    //pay-confirm-debug
    private static final String HOST_APPPAYCONFIRM_DEBUG = "http://paycheckapi.fdq.test.vendor.example:800/api/";
    //订单debug
    private static final String HOST_ORDER_DEBUG = "http://pay.yy.test.vendor.example:800/payment/";

    //时间同步接口
    private static final String HOST_SDK_API_TIME_SYNC = HOST_SDK_API_EA + "accounts/date";

    /**
     * These go after the domain. With domain d, the v4 host is the release prefix, then d, then
     * "/api/sdk/v4/".
     */
    private static final String SDK_API_V2_PATH = "/api/sdk/v2/";
    private static final String SDK_API_V4_PATH = "/api/sdk/v4/";
    /**
     * Returns "" when the domain is empty. makeUrl then yields the bare command path, for example
     * "apm/upload" for AddUploadRecord.
     */
    private static String getHostSdkApiRelease(String path) {
        String url = HOST_SDK_API_RELEASE_PREFIX + getDomain() + path;
        if (TextUtils.isEmpty(getDomain())) {
            return "";
        }
        LogUtils.i(ApmTag.Q1_APM_HTTP,"url: " + url);
        return url;
    }

    /**
     * Each constant holds the path appended to its host. MSyncTime's path is empty, so its URL is
     * the host alone.
     */
    public enum Cmd {
        LOGIN("MUserLogOnV2"),
        CHECK_BIND("MCheckUserV2"),
        GET_APPSETTING_DEVELOPER("appsetting/developer"),
        LOG_START("applog/addappstartlog"),
        LOG_LOGIN("applog/addapploginlog"),
        LOG_USER_LEVEL("AppLog/AddAppUserLevelLog"),
        LOG_PAYMENT("AddAppPayLog"),
        CONFIG("MGetConfigData"),
        MOpenUserLogOn("MOpenUserLogOn"),
        OrderAddUrl("MOrderAdd"),
        GenerateUrl("Catappult/GenerateUrl"),
        AppSdkCodeSet("AppLog/AppSdkCodeSet"),
        MGJUserLogOn("MGJUserLogOn"),
        GoogleOrderConfirm("GooglePlay/PayOrderConfirm"),
        SubOrderConfirm("GooglePlay/SubOrderConfirm"),
        OneStoreOrderConfirm("OneStore/PayOrderConfirm"),
        AmazonOrderConfirm("Amazon/PayOrderConfirm"),
        HuaWeiOrderConfirm("HuaWei/PayOrderConfirm"),
        MGJUserBind("MGJUserBindMuti"),
        MRefreshToken("MRefreshToken"),
        MSyncTime(""),
        //移动透明接入功能
        QueryLogUploadTask("apm/task"),
        AddUploadRecord("apm/upload"),
        UpdateTaskStatus("apm/status");

        private String path;

        Cmd(String path) {
            this.path = path;
        }

        public String getPath() {
            return this.path;
        }
    }

    /**
     * No separator is added here: the hosts end with "/" and the paths do not start with one.
     */
    public static String makeUrl(Cmd cmd) {
        return getHost(cmd) + cmd.getPath();
    }

    /**
     * Read on every call, so host choice follows the current build flag rather than a cached
     * value.
     */
    private static boolean isDebugMode() {
        return EnvironmentUtils.isApkInDebug();
    }

    public static String getHost(Router.Cmd cmd) {
        switch (cmd) {
            // Outside the overseas case, time sync uses the fixed time-sync endpoint whatever the
            // build type. In the overseas case it uses the appdata base itself, because the path
            // is empty.
            case MSyncTime:
                if (Q1BaseUtils.isOverSea()) {
                    return isDebugMode() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
                } else {
                    return HOST_SDK_API_TIME_SYNC;
                }
            //log
            case LOG_START:
            case LOG_LOGIN:
            case LOG_USER_LEVEL:
            case LOG_PAYMENT:
            case AppSdkCodeSet:
                if (Q1BaseUtils.isOverSea()) {
                    return isDebugMode() ? HOST_APPDATA_DEBUG : HOST_APPDATA_EA;
                } else {
                    // Log commands outside the overseas case take their host from
                    // ReportDataManager's innerReportUrl, cast to String, and ignore the debug
                    // flag.
                    return (String) ReportDataManager.getInstance().getData("innerReportUrl");
                }
            //移动透明接入功能接口
            case QueryLogUploadTask:
            case AddUploadRecord:
            case UpdateTaskStatus:
                // The APM task commands use the v4 hosts, chosen from four combinations of debug
                // and overseas.
                if (isDebugMode()) {
                    return Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS_V4
                            :HOST_SDK_API_DEBUG_V4;
                } else {
                    return Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS_EA_V4
                            : getHostSdkApiRelease(SDK_API_V4_PATH);
                }
            // The only command on the v2 SDK hosts.
            case GET_APPSETTING_DEVELOPER:
                //sdk接口
                if (isDebugMode()) {
                    return Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS : HOST_SDK_API_DEBUG;
                } else {
                    return Q1BaseUtils.isOverSea() ? HOST_SDK_API_OVERSEAS_EA
                            : getHostSdkApiRelease(SDK_API_V2_PATH);
                }

            // Every remaining command, including LOGIN and the order confirmations, goes to the
            // registration host for the build type, without consulting the overseas flag.
            default:
                //注册登录+绑定
                return isDebugMode() ? HOST_REGISTER_DEBUG : HOST_REGISTER_EA;

        }
    }
}
