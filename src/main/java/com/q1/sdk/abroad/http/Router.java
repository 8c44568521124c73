/*
 * Maps each request command to a full URL. It picks a host from the command's service group and
 * from the active environment, then appends the command's fixed path. The environment comes from
 * MetaUtils.environment() when that value is 0 or higher. Otherwise it falls back to the debug
 * flag read once when the class loads, so review is only reached through an explicit environment
 * value.
 */
package com.q1.sdk.abroad.http;

import com.q1.sdk.abroad.util.MetaUtils;

public class Router {

    public static final String ACCOUNT_CANCEL_LINK_EA = "https://login-ea.sdk.example/h5/logout.html?token=";
    public static final String ACCOUNT_CANCEL_LINK_DEBUG = "http://www.h5.dev.sdk.example/h5/logout.html?token=";
    /**
     * Read once during static initialization. Changes to the debug meta value after the class
     * loads are not seen.
     */
    private static boolean DEBUG_MODE = MetaUtils.isDebugMode();
    private static final String HOST_APPDATA_EA = "https://appdata-ea.sdk.example/api/";
    private static final String HOST_APPDATA_V2_EA = "https://appdata-ea.sdk.example/api/";
    private static final String HOST_APPDATA_DEBUG = "http://appdata.test.sdk.example:800/api/";
    private static final String HOST_APPDATA_V2_DEBUG = "http://appdata.dev.sdk.example/api/";
    private static final String HOST_ORDER_EA = "https://p-m-ea.sdk.example/payment/";
    private static final String HOST_POINTSCONFIRM_EA = "https://paycheck-ea.sdk.example/v2/api/";
    private static final String HOST_ORDER_DEBUG = "http://pay.test.sdk.example:800/payment/";
    private static final String HOST_POINTSCONFIRM_DEBUG = "http://api-paycheck.test.sdk.example:800/v2/api/";
    private static final String HOST_LOGIN_EA = "https://login-ea.sdk.example/mapi.asmx/";
    private static final String HOST_LOGIN_DEBUG = "http://login.test.sdk.example:800/mapi.asmx/";
    private static final String HOST_REGISTER_EA = "https://passport-ea.sdk.example/mapi.asmx/";
    private static final String HOST_REGISTER_DEBUG = "http://passport.test.sdk.example:800/mapi.asmx/";
    private static final String HOST_APPPAYCONFIRM_EA = "https://paycheck-ea.sdk.example/api/";
    private static final String HOST_APPPAYCONFIRM_DEBUG = "http://api-paycheck.test.sdk.example:800/api/";
    private static final String HOST_APPDATA_REVIEW = "https://appdata-review.sdk.example/api/";
    private static final String HOST_APPDATA_V2_REVIEW = "https://appdata-review.sdk.example/api/";
    private static final String HOST_POINTSCONFIRM_REVIEW = "https://paycheck-review.sdk.example/v2/api/";
    private static final String HOST_ORDER_REVIEW = "https://p-m-review.sdk.example/payment/";
    private static final String HOST_APPPAYCONFIRM_REVIEW = "https://paycheck-review.sdk.example/api/";

    //for V2
    private static final String HOST_V2_EA = "https://sdkapi-ea.sdk.example/";
    private static final String HOST_V2_DEBUG = "http://sdk-overseas-api.dev.sdk.example/";
    private static final String HOST_V2_REVIEW= "https://sdkapi-review.sdk.example/";
    /**
     * The environment codes that getEnvironment returns and that getHost compares against.
     */
    private static final int ENVIRONMENT_EA = 0;
    private static final int ENVIRONMENT_REVIEW = 1;
    private static final int ENVIRONMENT_DEBUG = 2;

    /**
     * Each host ends with a slash and each path has none, so plain concatenation forms the URL.
     * For example, SERVER_TIME in environment 0 produces HOST_V2_EA followed by its accounts/date
     * path.
     */
    public static String makeUrl(Cmd cmd) {
        return getHost(cmd) + cmd.getPath();
    }

    /**
     * Only environment 2 counts as debug. For example, environment 1 (review) returns false, so
     * the login and register groups use their EA hosts in review.
     */
    public static boolean isDebugMode() {
        // A negative value means no environment is configured, so the static debug flag decides.
        if(MetaUtils.environment() < 0){
            return DEBUG_MODE;
        }else{
            return MetaUtils.environment() == ENVIRONMENT_DEBUG;
        }
    }

    //用于标识当前使用的是哪一套环境
    public static int getEnvironment(){
        // In the fallback only debug or EA can result. The review environment is used only when
        // MetaUtils reports 1.
        if(MetaUtils.environment() < 0){
            // Debug mode maps to code 2, and every other case maps to code 0.
            return (DEBUG_MODE)?ENVIRONMENT_DEBUG:ENVIRONMENT_EA;
        }else{
            return MetaUtils.environment();
        }
    }

    /**
     * Groups commands by service. Most groups have three hosts: EA for 0, review for 1, and debug
     * for any other value. A new Cmd constant falls into default unless it is added to a case
     * here.
     */
    public static String getHost(Cmd cmd) {
        switch (cmd) {
            case SERVER_TIME:
            case APP_SETTING:
            case APPSETTING_DEVELOPER:
            case REFRESH_TOKEN:
            case GUEST_LOGIN:
            case TEXT_CONFIG:
            case GUEST_BIND:
            case USER_BIND:
            case THIRD_LOGIN: {
                // The ternary chain treats any environment code other than 0 or 1 as debug. For
                // example, a configured value of 3 resolves to HOST_V2_DEBUG.
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_V2_EA:((getEnvironment() == ENVIRONMENT_REVIEW)?HOST_V2_REVIEW:HOST_V2_DEBUG);
            }
            case LOG_START_V2:
            case LOG_LOGIN_V2: {
                // The EA and review hosts for this group hold the same strings as the v1 appdata
                // hosts. LOG_START_V2 therefore differs from LOG_START only in its path in those
                // environments.
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_APPDATA_V2_EA:((getEnvironment()==ENVIRONMENT_REVIEW)?HOST_APPDATA_V2_REVIEW:HOST_APPDATA_V2_DEBUG);
            }
            case LOG_START:
            case LOG_LOGIN:
            case LOG_USER_LEVEL:
            case LOG_PAYMENT:
            case AppSdkCodeSet: {
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_APPDATA_EA:((getEnvironment()==ENVIRONMENT_REVIEW)?HOST_APPDATA_REVIEW:HOST_APPDATA_DEBUG);
            }

            // The login group has no review host. It switches only between debug and EA through
            // isDebugMode.
            case LOGIN:
            case CHECK_BIND:
            case MOpenUserLogOn:
            case MGJUserLogOn:
            case MGJUserBind:
            case MRefreshToken:
                {
                return isDebugMode() ? HOST_LOGIN_DEBUG : HOST_LOGIN_EA;
            }

            case GooglePointsConfirm:
            case GooglePointsObtain:
            {
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_POINTSCONFIRM_EA:((getEnvironment()==ENVIRONMENT_REVIEW)?HOST_POINTSCONFIRM_REVIEW:HOST_POINTSCONFIRM_DEBUG);
            }

            case OrderAddUrl:{
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_ORDER_EA:((getEnvironment()==ENVIRONMENT_REVIEW)?HOST_ORDER_REVIEW:HOST_ORDER_DEBUG);
            }

            case GenerateUrl:
            case GoogleOrderConfirm:
            case SubOrderConfirm:
            case AmazonOrderConfirm:
            case HuaWeiOrderConfirm:
            case OneStoreOrderConfirm:
                {
                return (getEnvironment() == ENVIRONMENT_EA)?HOST_APPPAYCONFIRM_EA:((getEnvironment()==ENVIRONMENT_REVIEW)?HOST_APPPAYCONFIRM_REVIEW:HOST_APPPAYCONFIRM_DEBUG);
            }


            // CONFIG and any command not listed above resolve here, using the two-way debug or EA
            // choice for the register host.
            default: {
                return isDebugMode() ? HOST_REGISTER_DEBUG : HOST_REGISTER_EA;
            }
        }

    }

    /**
     * Each constant holds a path relative to the host that getHost chooses for it. Adding a
     * constant also needs a matching case in getHost unless the register host is intended.
     */
    public enum Cmd {
        //v2
        LOG_START_V2("v2/AppStartLog"), LOG_LOGIN_V2("v2/ActionLog"),
        SERVER_TIME("api/overseas/sdk/v2/accounts/date"), APP_SETTING("api/overseas/sdk/v2/appsetting/v2"),APPSETTING_DEVELOPER("api/overseas/sdk/v2/appsetting/developer"),
        REFRESH_TOKEN("api/overseas/sdk/v2/tokens/action/refresh"), GUEST_LOGIN("api/overseas/sdk/v2/accounts/action/guestlogin"), THIRD_LOGIN("api/overseas/sdk/v2/accounts/action/thirdlogin"),
        GUEST_BIND("api/overseas/sdk/v2/accounts/action/guestbind"),USER_BIND("api/overseas/sdk/v2/accounts/action/userbind"),TEXT_CONFIG("api/overseas/sdk/v2/appsetting/language"),
        //v1
        LOGIN("MUserLogOnV2"),

        CHECK_BIND("MCheckUserV2"),

        LOG_START("AppLog/AddAppStartLog"), LOG_LOGIN("AppLog/AddAppLoginLog"), LOG_USER_LEVEL("AppLog/AddAppUserLevelLog"),
        LOG_PAYMENT("AddAppPayLog"),


        CONFIG("MGetConfigData"), MOpenUserLogOn("MOpenUserLogOn"),
        OrderAddUrl("MOrderAdd"), GenerateUrl("Catappult/GenerateUrl"), AppSdkCodeSet("AppLog/AppSdkCodeSet"), MGJUserLogOn("MGJUserLogOn"),
        GoogleOrderConfirm("GooglePlay/PayOrderConfirmV2"), GooglePointsConfirm("order/googleplayexchange"), GooglePointsObtain("order/googleplayexchange/getstatus"), SubOrderConfirm("GooglePlay/SubOrderConfirm")
        , OneStoreOrderConfirm("OneStore/PayOrderConfirm"), AmazonOrderConfirm("Amazon/PayOrderConfirm"),
        HuaWeiOrderConfirm("HuaWei/PayOrderConfirm")
        ,MGJUserBind("MGJUserBindMuti")
        ,MRefreshToken("MRefreshToken")

        ;
        /**
         * Set once by the constructor and returned unchanged by getPath. It is never null for the
         * constants declared above.
         */
        private String path;

        Cmd(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

}
