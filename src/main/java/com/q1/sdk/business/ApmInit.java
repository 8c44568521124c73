/*
 * Connects the host SDK to the optional APM module, checking for Q1ApmSDK by reflection so that
 * builds without it skip the APM calls. initApm registers a report callback that forwards APM
 * events to Q1Logger, a listener that only logs crashes and blocks, and then starts the SDK. It
 * also subscribes to LiveDataBus login events and forwards user and role ids when they change.
 * Static fields keep the last ids, a cached result of the network-checker lookup, and the decoded
 * perf-stream config that flushPerfStream registers.
 */
package com.q1.sdk.business;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.q1.common.logsys.Q1Logger;
import com.q1.common.logsys.entity.ReportFrom;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.ReportBean;
import com.q1.sdk.apm.core.APMCallback;
import com.q1.sdk.apm.core.ExceptionListener;
import com.q1.sdk.apm.core.Q1ApmSDK;
import com.q1.sdk.apm.core.UploadCallback;
import com.q1.sdk.apm.report.ReportCallbackV2;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.business.perfstream.Q1PerfStreamBridgeImpl;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.livedata.BusForeverConstant;
import com.q1.sdk.common.livedata.LiveDataBus;
import com.q1.sdk.common.user.UserInfo;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.report.SDKReporterUtils;
import com.q1.sdk.report.constants.EventEnums;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.sdk.report.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds process-wide state.
 */
public class ApmInit extends Q1Object.Q1ApmObject {

    //-1 未检测, 1 存在网络检测工具类, 0 不存在
    static int hasApmNetCheckUtil = -1;

    /**
     * If Q1ApmSDK is absent, the ClassNotFoundException skips every registration and init, but
     * observerConfig still runs afterwards. Its handlers then stop at isUsingApm, so nothing
     * reaches the APM SDK.
     */
    public static void initApm(Application application) {
        try {
            Class.forName("com.q1.sdk.apm.core.Q1ApmSDK");
            boolean isDebug = CommonConfig.isDebug();
            Q1ApmSDK.registerReportCallbackV2(new ReportCallbackV2() {
                @Override
                public void apmReportEventV2(ReportBean reportBean) {
                    if (TextUtils.isEmpty(reportBean.eventName)) {
                        SDKLogger.w("registerReportCallback,  null == action");
                        return;
                    }
                    SDKLogger.i("registerReportCallback,  apmReportEvent(),eventName: " + reportBean.eventName);
                    JSONObject jsonObject;
                    Map<String, Object> extMap = new HashMap<>();

                    try {
                        // extInfo is parsed into a map for the event's ext fields. On a
                        // JSONException the stack trace is printed and extMap stays the empty map,
                        // so the event is still tracked without extra fields.
                        jsonObject = new JSONObject(reportBean.extInfo);
                        extMap = JsonUtils.jsonToMap(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each APM event is sent as an SDK-origin log, with the event name as the
                    // action, to both the BC_START and THINKING_SDK targets.
                    Q1Logger.builder(ReportFrom.FROM_SDK, getTag())
                            .action(reportBean.eventName)
                            .ext(extMap)
                            .target(ReportTarget.BC_START, ReportTarget.THINKING_SDK)
                            .track();
                }
            });

            Q1ApmSDK.registerExceptionListener(new ExceptionListener() {
                @Override
                public void onCrash(CrashInfo crashInfo) {
                    SDKLogger.d("registerExceptionListener,  crashInfo: " + crashInfo.toString());
                }

                @Override
                public void onBlock(BlockInfo blockInfo) {
                    SDKLogger.d("registerExceptionListener,  blockInfo: " + blockInfo.toString());

                }
            });

            Q1ApmSDK.init(
                    application,
                    AppParameter.getVersion(),
                    true,
                    AppParameter.uuid(),
                    "",
                    isDebug,
                    new APMCallback() {
                        @Override
                        public void onInitFinish() {
                            // RADID and RSID are added to the base report data inside
                            // onInitFinish, so they depend on the APM SDK invoking that callback.
                            ReportDataManager.getInstance().putBaseData("RADID", MetaUtils.radid());
                            ReportDataManager.getInstance().putBaseData("RSID", MetaUtils.rsid());
                            SDKLogger.i("q1sdk收到初始化APM完成的回调.");
                        }
                    }
            );
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        observerConfig();
    }

    private static String lastUserId;
    private static String lastRoleId;

    /**
     * 观察登录状态，回传数据
     */
    private static void observerConfig() {
        // observeForever keeps both observers for the life of the process, and each call adds
        // another pair. The roleLogin value itself is ignored; the role id is read from
        // GameDataManager when the event arrives.
        LiveDataBus.get().with(BusForeverConstant.User.roleLogin, Boolean.class)
                .observeForever(new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        String roleId = GameDataManager.getInstance().getRoleId();
                        onRoleLogin(roleId);
                    }
                });

        LiveDataBus.get().with(BusForeverConstant.User.userInfo, UserInfo.class)
                .observeForever(new Observer<UserInfo>() {
                    @Override
                    public void onChanged(UserInfo userInfo) {
                        // A null UserInfo is forwarded as "", which differs from any real id, so a
                        // later login with the previous id is forwarded again.
                        if (userInfo == null) {
                            onUserLogin("");
                        } else {
                            onUserLogin(userInfo.getUserId());
                        }
                    }
                });
    }

    /**
     * A repeat of the last id is skipped. A null id is never treated as a repeat. The first
     * non-null id always passes, since lastUserId starts as null. Without the APM module nothing
     * is passed on.
     */
    private static void onUserLogin(String userId) {
        if (!isUsingApm() || userId != null && userId.equals(lastUserId)) {
            return;
        }
        lastUserId = userId;

        Q1ApmSDK.onUserLogin(userId);
    }

    /**
     * Same rule as onUserLogin, applied to role ids: a repeat of lastRoleId is skipped, and null
     * is always passed on while the APM module is present.
     */
    private static void onRoleLogin(String roleId) {

        if (!isUsingApm() || roleId != null && roleId.equals(lastRoleId)) {
            return;
        }
        lastRoleId = roleId;

        Q1ApmSDK.onRoleLogin(roleId);
    }


    /**
     * 根据 url 检测网络状态
     */
    public static void checkNetWorkByUrl(String url) {
        // Runs the check only when the network-checker class is present, so a build that ships
        // Q1ApmSDK without it does nothing here.
        if (hasApmNetCheckUtil()) {
            Q1ApmSDK.checkNetWorkByUrl(url);
        }
    }

    /**
     * Looks the class up on every call with no caching, unlike hasApmNetCheckUtil; when the class
     * is absent it prints a stack trace each time.
     */
    public static boolean isUsingApm() {
        try {
            Class.forName("com.q1.sdk.apm.core.Q1ApmSDK");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * hasApmNetCheckUtil is a three-state cache: -1 means not yet checked, then 1 or 0 from the
     * first lookup. Later calls return the cached answer without reflection.
     */
    public static boolean hasApmNetCheckUtil() {
        if (hasApmNetCheckUtil == -1) {
            try {
                Class.forName("com.q1.sdk.apm.network.check.NetWorkStateCheckUtil");
                hasApmNetCheckUtil = 1;
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                hasApmNetCheckUtil = 0;
                return false;
            }
        }

        return hasApmNetCheckUtil == 1;
    }

    /**
     * 上传日志文件
     */
    public static void uploadLogFile(final Map<String, Object> extMaps) {
        if (!isUsingApm()) {
            return;
        }
        SDKLogger.i("apm上传日志:开始");
        Q1ApmSDK.uploadLogFile(new UploadCallback() {
            @Override
            public void uploadResult(boolean success, String fileUrl) {
                SDKLogger.i("apm上传日志:结束" + success);
                // The caller's map is reused when given, so code and file_url are written into it.
                // code is "0" on success and "-1" on failure, and the map is tracked as
                // feedbackResult.
                Map<String, Object> map = extMaps;
                if (map == null) {
                    map = new HashMap<>();
                }
                map.put("code", success ? "0" : "-1");
                map.put("file_url", fileUrl);
                SDKReporterUtils.track(EventEnums.feedbackResult, map, getTag());
            }
        });
    }


    private static String perfStreamConfig;

    /**
     * 对perfStream的value进行Uri Decode
     *
     * @param value perf stream配置
     */
    private static String decodePerfStreamConfig(String value) {
        // Null or empty input yields "" rather than null. Otherwise Uri.decode turns percent
        // escapes back into characters, e.g. "a%3Db" becomes "a=b".
        if (TextUtils.isEmpty(value)) {
            SDKLogger.d("decodePerfStreamConfig perf stream value为空，不进行解析");
            return "";
        }
        return Uri.decode(value);
    }

    /**
     * 设置perf_stream的值
     */
    public static void setPerfStreamConfig(String value){
        // Stores the decoded value even when it is empty, replacing any earlier config, then
        // registers it at once. An empty value stops at flushPerfStream's check and registers
        // nothing.
        String newValue = decodePerfStreamConfig(value);
        SDKLogger.d("setPerfStreamConfig = " + newValue);
        perfStreamConfig = newValue;

        flushPerfStream();
    }

    /**
     * 注册perf stream配置
     */
    private static void flushPerfStream() {
        if(TextUtils.isEmpty(perfStreamConfig) || !isUsingApm()){
            return;
        }

        SDKLogger.d("perfStreamConfig = " + perfStreamConfig);
        // Each non-empty set registers a new Q1PerfStreamBridgeImpl with the current config.
        Q1ApmSDK.registerPerfStreamBridge(perfStreamConfig,new Q1PerfStreamBridgeImpl());
    }
}
