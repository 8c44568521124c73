/*
 * Builds analytics event payloads for SDK stages (configuration, login, registration, binding,
 * payment, third-party platform calls, initialization timing and HTTP requests) and sends them all
 * through one private funnel, trackEvent. Every method except login creates a fresh
 * SDKBaseReportData, fills it with the caller's map and fixed keys such as eventType, error_code,
 * message, platform and funModule, then hands it with an EventEnums value and log tags to
 * trackEvent. trackEvent runs the event's optional processor hooks around one Q1Logger call. Login
 * events also drive a trace in ReportTraceUseCase: loginBegin starts it, LOGIN platform events add
 * status entries, and loginSuc, loginFail and loginCancel end it.
 */
package com.q1.sdk.report;

import com.q1.common.logsys.Q1Logger;
import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.logsys.entity.ReportFrom;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.ModuleVerManager;
import com.q1.sdk.common.service.CacheFactory;
import com.q1.sdk.report.constants.EventEnums;
import com.q1.sdk.report.constants.EventProcessor;
import com.q1.sdk.report.constants.enums.EventReportEnum;
import com.q1.sdk.report.constants.enums.LoginWayEnum;
import com.q1.sdk.report.data.EventStatusEntity;
import com.q1.sdk.report.data.SDKBaseReportData;
import com.q1.sdk.report.entity.InitModuleEntity;
import com.q1.sdk.report.entity.RequestModuleEntity;
import com.q1.sdk.report.usecase.ReportTraceUseCase;

import java.util.HashMap;
import java.util.Map;

/**
 * module: sdk
 * description: sdk模块的上报工具类
 */
public class SDKReporterUtils {
    //-------------------------------------------------------通用-------------------------------------------
    //通用上报
    public static void track(EventEnums eventEnums, Q1Tag[] tags) {
        // Sends the event with an empty payload, so only the event name, the tags and whatever the
        // event's processor adds reach the logger.
        trackEvent(eventEnums, new SDKBaseReportData(), tags);
    }

    /**
     * Generic report carrying a result code and message on top of an optional caller map; the code
     * is stored as a string under error_code, the same key the fixed-stage methods below use.
     */
    public static void track(EventEnums eventEnums, String code, String message,
                             Map<String, Object> addiMap, Q1Tag[] tags) {
        SDKBaseReportData reportData = new SDKBaseReportData();
        // A null addiMap is skipped rather than read, so callers may pass null when they have
        // nothing extra.
        if (addiMap != null) {
            reportData.putAll(addiMap);
        }
        // These keys are put after the caller's map, so if addiMap also holds error_code or
        // message, the value written last is the explicit argument.
        reportData.put("error_code", code);
        reportData.put("message", message);
        trackEvent(eventEnums, reportData, tags);
    }

    /**
     * Plain pass-through of one caller map into the payload, with no fixed keys added here.
     */
    public static void track(EventEnums eventEnums, Map<String, Object> map,
                             Q1Tag[] tags) {
        SDKBaseReportData reportData = new SDKBaseReportData();
        if (map != null) {
            reportData.putAll(map);
        }
        trackEvent(eventEnums, reportData, tags);
    }

    /**
     * Unlike the other generic overloads, this one keeps two separate maps: params enter through
     * putAllParams and extras through putAll, and trackEvent later reads them back separately with
     * getParams and getExtras.
     */
    public static void track(EventEnums eventEnums, Map<String, Object> params,
                             Map<String, Object> extras, Q1Tag[] tags) {
        SDKBaseReportData reportData = new SDKBaseReportData();
        if (params != null) {
            reportData.putAllParams(params);
        }
        if (extras != null) {
            reportData.putAll(extras);
        }
        trackEvent(eventEnums, reportData, tags);
    }


    //-------------------------------------------------------自动拼接参数-------------------------------------------
    //自动拼接参数的上报
    public static void track(EventEnums eventEnums, FunctionConstants functionConstants, PlatformConstants platformConstants,
                             Q1Tag[] tags) {
        // Delegates with a null extra map, which the overload below treats as no extras.
        track(eventEnums, functionConstants, platformConstants, null, tags);
    }

    //自动拼接参数的上报
    public static void track(EventEnums eventEnums, FunctionConstants functionConstants, PlatformConstants platformConstants,
                             Map<String, Object> addiMap, Q1Tag[] tags) {
        // Fills platform, funModule and version keys from the two constants, so callers give enum
        // values instead of building these strings themselves.
        SDKBaseReportData reportData = new SDKBaseReportData();
        if (addiMap != null) {
            reportData.putAll(addiMap);
        }
        // Both constants are dereferenced here without a null check, so a null platformConstants
        // or functionConstants ends the call before anything is reported.
        reportData.put("platform", platformConstants.getPlatformTag());
        reportData.put("funModule", functionConstants.getFunctionTag());
        // Module and third-party versions are looked up from the ModuleVerManager singleton by the
        // same function/platform pair, so both fields describe the same module.
        reportData.put("moduleVer", ModuleVerManager.getInstance().findVer(functionConstants, platformConstants));
        reportData.put("thirdVer", ModuleVerManager.getInstance().findThirdVer(functionConstants, platformConstants));
        trackEvent(eventEnums, reportData, tags);
    }

    /**
     * Same as the overload above plus error_code and message; used when the automatically tagged
     * event also carries a result.
     */
    public static void track(EventEnums eventEnums, FunctionConstants functionConstants, PlatformConstants platformConstants,
                             String code, String message, Map<String, Object> addiMap, Q1Tag[] tags) {
        SDKBaseReportData reportData = new SDKBaseReportData();
        if (addiMap != null) {
            reportData.putAll(addiMap);
        }
        reportData.put("platform", platformConstants.getPlatformTag());
        reportData.put("funModule", functionConstants.getFunctionTag());
        reportData.put("moduleVer", ModuleVerManager.getInstance().findVer(functionConstants, platformConstants));
        reportData.put("thirdVer", ModuleVerManager.getInstance().findThirdVer(functionConstants, platformConstants));
        // error_code and message are written last, after the caller map and the version fields, so
        // on a key clash these two arguments are the last values written.
        reportData.put("error_code", code);
        reportData.put("message", message);
        trackEvent(eventEnums, reportData, tags);
    }

    //无痕埋点的上报
    public static void userAction(EventEnums eventEnums, Map<String, Object> params,
                                  Map<String, Object> extras, Q1Tag[] tags) {
        SDKBaseReportData reportData = new SDKBaseReportData();
        if (params != null) {
            // TypeName is written into the caller's own params map before copying, so the map
            // passed in still holds TypeName after this call returns.
            params.put("TypeName", "SdkDataLog");
            reportData.putAllParams(params);
        }
        if (extras != null) {
            reportData.putAll(extras);
        }
        // The result fields, platform and funModule are fixed here whatever the caller supplies:
        // error_code "0", the BC platform tag and the REPORT function tag, each put after extras.
        reportData.put("error_code", "0");
        reportData.put("message", "无痕埋点");
        reportData.put("platform", PlatformConstants.BC.getPlatformTag());
        reportData.put("funModule", FunctionConstants.REPORT.getFunctionTag());
        trackEvent(eventEnums, reportData, tags);
    }


    //-------------------------------------------------------手动模拟-------------------------------------------
    public static void login(String platformName) {
        // Sets the SDK reporting target's login identity to the platform name with an "overseas_"
        // prefix, e.g. "google" becomes "overseas_google"; no event goes through trackEvent here.
        ReportManager.getInstance().thinkingAttributesBuilder().addThinking(ReportTarget.THINKING_SDK)
                .login("overseas_" + platformName);
    }

    /**
     * 获取配置成功
     *
     * @param platform 平台名称
     */
    public static void getSettingSuc(String platform) {
        // Success events in this section all use error_code "0" and a fixed readable message, so
        // only the platform name varies between calls.
        EventEnums eventEnums = EventEnums.getConfigSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "config");
        reportData.put("error_code", "0");
        reportData.put("message", "获取配置成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.SDK.getFunctionTag());
        // Configuration events are tagged Q1_INIT and filed under the SDK function module rather
        // than LOGIN or PAY.
        trackEvent(eventEnums, reportData, Q1Tag.Q1_INIT);
    }

    /**
     * 获取配置失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void getSettingFail(String platform, String code, String message, String develop_code,
                                      String develop_message) {
        // Failure events keep two pairs of codes: error_code and message for the SDK's own
        // classification, develop_code and develop_message for what the third-party platform
        // returned.
        EventEnums eventEnums = EventEnums.getConfigFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "config");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.SDK.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_INIT);
    }


    /**
     * 开始登陆
     *
     * @param platform 平台名称
     */
    public static void loginBegin(String platform) {
        // Start of a login flow; besides the event it opens the login trace that the later
        // platform and result events feed into.
        EventEnums eventEnums = EventEnums.loginBegin;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "login");
        reportData.put("error_code", "0");
        reportData.put("message", "开始登陆");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
        // The trace is opened after the event is sent, keyed to the q1SdkLogin report and the
        // login way that LoginWayEnum derives from the platform name.
        CacheFactory.obtainUseCase(ReportTraceUseCase.class).startLoginTrace(EventReportEnum.q1SdkLogin,
                LoginWayEnum.getEnumFormPlatform(platform));
    }

    /**
     * 取消登陆
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void loginCancel(String platform, String code, String message, String develop_code,
                                   String develop_message) {
        // A cancelled login is reported under the caller's own codes, then the login trace started
        // in loginBegin is closed.
        EventEnums eventEnums = EventEnums.loginCancel;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "login");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
        // Closes the login trace; loginFail and loginSuc close it the same way, so each login flow
        // ends through one of these three.
        CacheFactory.obtainUseCase(ReportTraceUseCase.class).endLoginReportTrace();

    }

    /**
     * 登陆失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void loginFail(String platform, String code, String message, String develop_code,
                                 String develop_message) {
        // Failure is reported twice, as loginFail and as sdkLogin-error, from the same payload.
        EventEnums eventEnums = EventEnums.loginFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "login");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
        // The same reportData object goes to both events, so whatever the first event's processor
        // hooks leave in it is present when the second event is built.
        trackEvent(EventEnums.sdkLoginError, reportData, Q1Tag.Q1_LOGIN);
        // Closes the login trace after both failure events have been sent.
        CacheFactory.obtainUseCase(ReportTraceUseCase.class).endLoginReportTrace();
    }

    /**
     * 登陆成功
     *
     * @param platform 平台名称
     */
    public static void loginSuc(String platform) {
        // Success is also reported under two event names, loginSuc then sdkLogin, before the trace
        // is closed.
        EventEnums eventEnums = EventEnums.loginSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "login");
        reportData.put("error_code", "0");
        reportData.put("message", "登录成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
        // Reuses the payload from the loginSuc report, including any change made by that event's
        // processor hooks.
        trackEvent(EventEnums.sdkLogin, reportData, Q1Tag.Q1_LOGIN);
        CacheFactory.obtainUseCase(ReportTraceUseCase.class).endLoginReportTrace();
    }

    /**
     * Registration success is tagged and filed like a login event (Q1_LOGIN, LOGIN module) but has
     * its own eventType "register" and does not touch the login trace.
     */
    public static void registerSuc(String platform) {
        EventEnums eventEnums = EventEnums.sdkRegister;
        SDKBaseReportData baseReportData = new SDKBaseReportData();

        baseReportData.put("eventType", "register");
        baseReportData.put("error_code", "0");
        baseReportData.put("message", "注册新用户成功");
        baseReportData.put("platform", platform);
        baseReportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, baseReportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 登陆自动刷新成功
     *
     * @param platform 平台名称
     */
    public static void loginRefreshSuc(String platform) {
        // Automatic login refresh is reported as a login event but, unlike loginSuc, neither sends
        // sdkLogin nor touches the login trace.
        EventEnums eventEnums = EventEnums.loginRefreshSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "login");
        reportData.put("error_code", "0");
        reportData.put("message", "自动登陆成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);

    }

    /**
     * 登陆自动刷新失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void loginRefreshFail(String platform, String code, String message, String develop_code,
                                        String develop_message) {
        // Refresh failures carry both code pairs but leave the login trace alone.
        EventEnums eventEnums = EventEnums.loginRefreshFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "login");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 开始绑定
     *
     * @param platform 平台名称
     */
    public static void bindBegin(String platform) {
        // Account binding events use eventType "bind" and the LOGIN function module, and are
        // tagged Q1_LOGIN.
        EventEnums eventEnums = EventEnums.bindBegin;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", "0");
        reportData.put("message", "开始绑定");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 绑定成功
     *
     * @param platform 平台名称
     */
    public static void bindSuc(String platform) {
        // Binding success with the fixed code "0".
        EventEnums eventEnums = EventEnums.bindSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", "0");
        reportData.put("message", "绑定成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 取消绑定
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */

    public static void bindCancel(String platform, String code, String message, String develop_code,
                                  String develop_message) {
        // Binding cancellation with caller-supplied SDK and third-party codes.
        EventEnums eventEnums = EventEnums.bindCancel;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 绑定失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void bindFail(String platform, String code, String message, String develop_code,
                                String develop_message) {
        // Binding failure; same key set as bindCancel but a different event name.
        EventEnums eventEnums = EventEnums.bindFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 开始解绑
     *
     * @param platform 平台名称
     */
    public static void unBindBegin(String platform) {
        // Unbinding shares eventType "bind" with binding; only the event name tells the two flows
        // apart.
        EventEnums eventEnums = EventEnums.unBindBegin;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "bind");
        reportData.put("error_code", "0");
        reportData.put("message", "开始解绑");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 解绑成功
     *
     * @param platform 平台名称
     */

    public static void unBindSuc(String platform) {
        // Unbinding success with fixed code "0".
        EventEnums eventEnums = EventEnums.unBindSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", "0");
        reportData.put("message", "解绑成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 取消解绑
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void unBindCancel(String platform, String code, String message, String develop_code,
                                    String develop_message) {
        // Unbinding cancellation with both code pairs.
        EventEnums eventEnums = EventEnums.unBindCancel;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 解绑失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */

    public static void unBindFail(String platform, String code, String message, String develop_code,
                                  String develop_message) {
        // Unbinding failure; identical payload shape to unBindCancel.
        EventEnums eventEnums = EventEnums.unBindFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "bind");
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.LOGIN.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_LOGIN);
    }

    /**
     * 开始支付
     *
     * @param platform 平台名称
     */
    public static void payBegin(String platform, Map<String, Object> params) {
        // Payment events put eventType before the caller's params and the result fields after
        // them, so a params entry can take the place of eventType but not of error_code, message,
        // platform or funModule.
        EventEnums eventEnums = EventEnums.payBegin;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");
        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", "0");
        reportData.put("message", "开始支付");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 开始下单
     *
     * @param platform 平台名称
     */
    public static void payOrder(String platform, Map<String, Object> params) {
        // Order creation start; payload built in the same order as payBegin.
        EventEnums eventEnums = EventEnums.payOrder;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }

        reportData.put("error_code", "0");
        reportData.put("message", "开始下单");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 开始下单成功
     *
     * @param platform 平台名称
     */
    public static void payOrderSuc(String platform, Map<String, Object> params) {
        // Order creation success with fixed code "0".
        EventEnums eventEnums = EventEnums.payOrderSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }

        reportData.put("error_code", "0");
        reportData.put("message", "下单成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 开始下单失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void payOrderFail(String platform, String code, String message, String develop_code,
                                    String develop_message, Map<String, Object> params) {
        // Order creation failure; the caller's params come first, then both code pairs.
        EventEnums eventEnums = EventEnums.payOrderFail;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付完成
     *
     * @param platform 平台名称
     */
    public static void payEnd(String platform, Map<String, Object> params) {
        // Payment completion with fixed code "0" and the PAY module.
        EventEnums eventEnums = EventEnums.payEnd;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }

        reportData.put("error_code", "0");
        reportData.put("message", "支付完成");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付失败
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void payError(String platform, String code, String message, String develop_code,
                                String develop_message, Map<String, Object> params) {
        // Payment failure with caller codes, tagged Q1_PAY.
        EventEnums eventEnums = EventEnums.payError;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付取消
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void payCancel(String platform, String code, String message, String develop_code,
                                 String develop_message, Map<String, Object> params) {
        // Payment cancelled by the user or platform; same shape as payError under a different
        // event.
        EventEnums eventEnums = EventEnums.payCancel;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付暂挂
     *
     * @param platform       平台名称
     * @param code           自定义错误码
     * @param message        自定义错误信息
     * @param develop_code   第三方错误码
     * @param develop_message 第三方错误信息
     */
    public static void payPending(String platform, String code, String message, String develop_code,
                                  String develop_message, Map<String, Object> params) {
        // Payment left pending, reported with the caller's codes like the other unfinished payment
        // outcomes.
        EventEnums eventEnums = EventEnums.payPending;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 开始支付校验
     *
     * @param platform 平台名称
     */
    public static void payCheck(String platform, Map<String, Object> params) {
        // Start of payment verification.
        EventEnums eventEnums = EventEnums.payCheck;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", "0");
        reportData.put("message", "开始支付校验");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付校验成功
     *
     * @param platform 平台名称
     */
    public static void payCheckOk(String platform, Map<String, Object> params) {

        // Payment verification success with fixed code "0".
        EventEnums eventEnums = EventEnums.payCheckOk;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", "0");
        reportData.put("message", "支付校验成功");
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 支付校验失败
     *
     * @param platform 平台名称
     */
    public static void payCheckError(String platform, String code, String message, String develop_code,
                                     String develop_message, Map<String, Object> params) {
        // Payment verification failure carrying both code pairs and the caller's params.
        EventEnums eventEnums = EventEnums.payCheckError;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.put("eventType", "pay");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", FunctionConstants.PAY.getFunctionTag());
        trackEvent(eventEnums, reportData, Q1Tag.Q1_PAY);
    }

    /**
     * 平台调用发起
     */
    public static void platformCall(String platform, FunctionConstants functionConstants, Q1Tag[] tags) {
        // Passes a new empty map so the main overload always gets a non-null params map from this
        // path.
        platformCall(platform, functionConstants, new HashMap<>(), tags);
    }


    public static void platformCall(String platform, FunctionConstants functionConstants,
                                    Map<String, Object> reportParams, Q1Tag[] tags) {
        // Platform events record a call into a third-party platform for any function module; the
        // module comes from functionConstants and the tags from the caller.
        EventEnums eventEnums = EventEnums.platformCall;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "platform");

        if (reportParams != null) {
            reportData.putAll(reportParams);
        }
        reportData.put("error_code", "0");
        reportData.put("message", "平台调用开始");
        reportData.put("platform", platform);
        // functionConstants is dereferenced here before the LOGIN check, so it must be non-null
        // for every module, not only LOGIN.
        reportData.put("funModule", functionConstants.getFunctionTag());
        trackEvent(eventEnums, reportData, tags);
        // Only LOGIN platform calls add an entry to the login trace; pay or other module calls are
        // reported but not traced.
        if (functionConstants == FunctionConstants.LOGIN) {
            CacheFactory.obtainUseCase(ReportTraceUseCase.class)
                    .reportTraceEvent(new EventStatusEntity(LoginWayEnum.getPlatformCall(platform)));
        }
    }

    /**
     * 平台调用成功
     */
    public static void platformSuc(String platform, FunctionConstants functionConstants, Q1Tag[] tags) {
        // Delegates with an empty map, as platformCall does.
        platformSuc(platform, functionConstants, new HashMap<>(), tags);
    }

    /**
     * Platform success; same payload as platformCall apart from the message and event name.
     */
    public static void platformSuc(String platform, FunctionConstants functionConstants,
                                   Map<String, Object> reportParams, Q1Tag[] tags) {
        EventEnums eventEnums = EventEnums.platformSuc;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "platform");
        if (reportParams != null) {
            reportData.putAll(reportParams);
        }
        reportData.put("error_code", "0");
        reportData.put("message", "平台调用成功");
        reportData.put("platform", platform);
        reportData.put("funModule", functionConstants.getFunctionTag());
        trackEvent(eventEnums, reportData, tags);
        if (functionConstants == FunctionConstants.LOGIN) {
            // Adds the platform-success status for this login way to the login trace.
            CacheFactory.obtainUseCase(ReportTraceUseCase.class)
                    .reportTraceEvent(new EventStatusEntity(LoginWayEnum.getPlatformSuc(platform)));
        }
    }

    /**
     * 平台调用取消
     */
    public static void platformCancel(String platform, FunctionConstants functionConstants, String code,
                                      String message, String develop_code, String develop_message, Q1Tag[] tags) {
        // Delegates with an empty map so the full overload receives non-null params.
        platformCancel(platform, functionConstants, code, message, develop_code, develop_message, new HashMap<>(), tags);
    }

    /**
     * Platform cancellation carries both code pairs; for LOGIN it also records the closing status
     * in the trace.
     */
    public static void platformCancel(String platform, FunctionConstants functionConstants, String code,
                                      String message, String develop_code, String develop_message, Map<String, Object> params, Q1Tag[] tags) {
        EventEnums eventEnums = EventEnums.platformCancel;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "platform");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", functionConstants.getFunctionTag());
        trackEvent(eventEnums, reportData, tags);
        if (functionConstants == FunctionConstants.LOGIN) {
            // The trace message joins code and message, e.g. code "1001" and message "closed" give
            // "[1001]closed"; a null code becomes "[null]" by Java string concatenation.
            CacheFactory.obtainUseCase(ReportTraceUseCase.class)
                    .reportTraceEvent(new EventStatusEntity(LoginWayEnum.getPlatformClose(platform),
                            "[" + code + "]" + message));
        }
    }

    /**
     * 平台调用失败
     */
    public static void platformFail(String platform, FunctionConstants functionConstants, String code,
                                    String message, String develop_code, String develop_message, Q1Tag[] tags) {
        // Delegates with an empty map.
        platformFail(platform, functionConstants, code, message, develop_code, develop_message, new HashMap<>(), tags);
    }

    /**
     * Platform failure; same shape as platformCancel, with the failure status for the trace.
     */
    public static void platformFail(String platform, FunctionConstants functionConstants, String code,
                                    String message, String develop_code, String develop_message, Map<String, Object> params, Q1Tag[] tags) {
        EventEnums eventEnums = EventEnums.platformFail;
        SDKBaseReportData reportData = new SDKBaseReportData();
        reportData.put("eventType", "platform");

        if (params != null) {
            reportData.putAll(params);
        }
        reportData.put("error_code", code);
        reportData.put("message", message);
        reportData.put("develop_code", develop_code);
        reportData.put("develop_message", develop_message);
        reportData.put("platform", platform);
        reportData.put("funModule", functionConstants.getFunctionTag());
        trackEvent(eventEnums, reportData, tags);
        if (functionConstants == FunctionConstants.LOGIN) {
            // Records the platform-failure status in the login trace with the same "[code]message"
            // text format as cancellation.
            CacheFactory.obtainUseCase(ReportTraceUseCase.class)
                    .reportTraceEvent(new EventStatusEntity(LoginWayEnum.getPlatformFail(platform),
                            "[" + code + "]" + message));
        }
    }

    /**
     * sdk初始化流程耗时
     *
     * @param platform   初始的平台
     * @param module     初始化的主模块名
     * @param initEntity 参看{@link InitModuleEntity }
     */
    public static void initExpandTime(String platform, String module, String ver, String initEntity) {

        // The initialization detail string and version are wrapped in InitModuleEntity, and its
        // JSON form is stored under the single key initStatus.
        InitModuleEntity module_data = new InitModuleEntity(initEntity, ver);
        Map<String, Object> params = new HashMap<>();
        params.put("initStatus", module_data.toJSONObject());

        EventEnums eventEnums = EventEnums.sdkInitEnd;
        SDKBaseReportData reportData = new SDKBaseReportData();
        // Unlike the stage methods, this payload has no error_code, message or eventType; the
        // module name from the caller goes into funModule directly.
        reportData.putAll(params);
        reportData.put("platform", platform);
        reportData.put("funModule", module);
        trackEvent(eventEnums, reportData, Q1Tag.Q1_INIT);
    }

    /**
     * 上报请求结构日志
     *
     * @param platform    平台名称
     * @param funModule   模块名称
     * @param requestData 请求结构类 {@link RequestModuleEntity}
     */
    public static void requestInfo(String platform, String funModule, RequestModuleEntity requestData,
                                   Map<String, Object> otherExtras) {
        // The request entity's JSON form is stored under requestData; requestData must be non-null
        // because toJSONObject is called on it first.
        Map<String, Object> paramsMap = ParamsHelper.createParams("requestData", requestData.toJSONObject());
        EventEnums eventEnums = EventEnums.requestInfo;
        SDKBaseReportData reportData = new SDKBaseReportData();

        reportData.putAll(paramsMap);
        reportData.put("platform", platform);
        reportData.put("funModule", funModule);
        // otherExtras are copied after platform and funModule, so here the caller's map is written
        // last and on a clash its values are the last ones written, the reverse of the other
        // methods.
        if (otherExtras != null) {
            reportData.putAll(otherExtras);
        }
        trackEvent(eventEnums, reportData, Q1Tag.Q1_HTTP);
    }

    //---------------------------------------------------------------工具-------------------------------------------
    //上报信息
    private static void trackEvent(EventEnums eventEnums, SDKBaseReportData reportData,
                                   Q1Tag... tag) {
        // A null payload is swapped for an empty one, so the processor hooks and the logger never
        // receive null.
        if (reportData == null) {
            reportData = new SDKBaseReportData();
        }

        // The processor is optional per event; when present it sees the payload before and after
        // the logger call and can add or change fields before sending.
        EventProcessor eventProcessor = eventEnums.getEventProcessor();
        if (eventProcessor != null) {
            eventProcessor.beforeReportProcess(eventEnums, reportData);
        }

        // Params and extras are sent as separate sections, and the event itself decides its report
        // targets, so this one call sends to every target the event lists.
        Q1Logger.builder(ReportFrom.FROM_SDK, tag)
                .action(eventEnums.getEventName())
                .params(reportData.getParams())
                .ext(reportData.getExtras())
                .target(eventEnums.reportTargets())
                .track();

        // Runs after track() returns, with the same payload object that was passed to the logger.
        if (eventProcessor != null) {
            eventProcessor.afterReportProcess(eventEnums, reportData);
        }
    }
}
