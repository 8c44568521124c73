/*
 * Static entry point that wires the monitoring SDK together and exposes its public calls. init
 * checks the arguments, writes base report fields to ReportDataManager and registers TaskManager
 * on the message buses. It then starts lifecycle tracking, block listening, cached crash-task
 * recovery and logcat capture. After that it either runs executiveRequest at once (overseas) or
 * leaves it to onAgreePrivacyPolicy. executiveRequest cleans old zips and fetches diagnosis tasks,
 * and the login calls fetch tasks again. All state sits in static fields shared by every caller:
 * the init and run-once flags, the report callbacks, the exception listener and the upload
 * debounce timestamp.
 */
package com.q1.sdk.apm.core;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.bean.BlockInfo;
import com.q1.sdk.apm.bean.CrashInfo;
import com.q1.sdk.apm.bean.Message;
import com.q1.sdk.apm.block.BlockListener;
import com.q1.sdk.apm.crash.CrashTaskManager;
import com.q1.sdk.apm.fileserver.UploadFileAPI;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.logcat.LogcatInfo;
import com.q1.sdk.apm.logcat.LogcatManager;
import com.q1.sdk.apm.manager.FilePropertiesManager;
import com.q1.sdk.apm.message.IMessageObserver;
import com.q1.sdk.apm.message.MsgPublisher;
import com.q1.sdk.apm.network.check.NetWorkStateCheckUtil;
import com.q1.sdk.apm.perf.net.DiagnosisAPI;
import com.q1.sdk.apm.perf.stream.PerfStreamBridge;
import com.q1.sdk.apm.perf.stream.PerfStreamManager;
import com.q1.sdk.apm.perf.task.DiagnosisTaskManager;
import com.q1.sdk.apm.report.BcReporterHelper;
import com.q1.sdk.apm.report.MetaUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.sdk.apm.report.ReportCallback;
import com.q1.sdk.apm.report.ReportCallbackV2;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.task.TaskManager;
import com.q1.sdk.apm.task.consumer.UploadFileConsumer;
import com.q1.sdk.apm.utils.AntiShakeHelper;
import com.q1.sdk.apm.utils.FixedThreadPool;
import com.q1.sdk.apm.utils.LifeCyclerCallback;
import com.q1.sdk.apm.utils.cpu.CpuHelper;
import com.q1.sdk.apm.utils.cpu.CpuInfo;
import com.q1.sdk.apm.utils.memory.MemoryInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 *  app 性能诊断系统
 */
public class Q1ApmSDK {

    // 上传日志文件时间间隔
    private static final int UPLOAD_INTERVAL_TIME = 30000;

    /**
     * Set by init only after the domain check passes; uploadLogFile reads it and refuses to run
     * before init.
     */
    private static boolean inited = false;

    /**
     * Run-once flag for executiveRequest; it stays false while no context exists, so a later call
     * can still do the work.
     */
    private static boolean executed = false;
    /**
     * Both are replaced by the register methods; the first one is also filled with a default by
     * getGlobalReportCallback when still null.
     */
    private static ReportCallback globalReportCallback;
    private static ReportCallbackV2 globalReportCallbackV2;

    /**
     * Holds the last listener given to registerExceptionListener; the bus observers call the
     * listener captured at registration, not this field.
     */
    private static ExceptionListener mExceptionListener;

    /**
     * Time in ms of the last accepted uploadLogFile call, which starts the debounce window; zero
     * until the first accepted upload.
     */
    private static long lastTimeInvoke = 0;

    /**
     * @param q1SdkVersion 版本号
     * @param isOverSea 是否海外
     * @param uuid 设备id，可为空，启动时onAgreePrivacyPolicy()调用时传
     * @param domain 用来拼接上传日志的url, 国内需要传，海外无需传
     * @param isTestEnv  是否测试环境
     * @param apmCallback apm事件回调接口
     */
    public static void init(Application application,
                            String q1SdkVersion,
                            boolean isOverSea,
                            String uuid,
                            String domain,
                            boolean isTestEnv,
                            APMCallback apmCallback) {

        // Domestic setups build upload URLs from domain, so an empty one throws before inited is
        // set; overseas setups skip this check.
        if(!isOverSea) {
            if (TextUtils.isEmpty(domain)) {
                throw new RuntimeException("国内sdk必须传domain参数给APM,用以拼接url上传日志文件，当前domain为空");
            }
        }

        inited = true;

        // 设置测试环境标志
        ReportDataManager.getInstance().putBaseData(Properties.envirment, isTestEnv ? Properties.EnvirmentDebug : Properties.EnvirmentRelease);

        FilePropertiesManager.getInstance().initProperties(application);

        putProperties(q1SdkVersion, isOverSea, uuid, domain);

        // TaskManager is registered and consuming before the block listener and crash-task
        // recovery below begin producing messages.
        initModule();
        // 前后台状态（卡顿检测、性能诊断在后台暂停）与卡顿监听
        application.registerActivityLifecycleCallbacks(new LifeCyclerCallback());
        BlockListener.start();

        // 上报apm初始化事件
        BcReporterHelper.apmInit();

        // 从apm离线缓存文件恢复异常统计任务，并消费
        CrashTaskManager.getInstance().resumeDataFromCache();
        CrashTaskManager.getInstance().checkAndConsumeAllTask();

        initLogCatManager();

        // Overseas builds fetch tasks right away; domestic builds wait for onAgreePrivacyPolicy to
        // call executiveRequest.
        if(isOverSea) {
            executiveRequest();
        }

        if(apmCallback != null) {
            apmCallback.onInitFinish();
        }

    }

    // 启动日志抓取
    private static void initLogCatManager() {
        // Each captured logcat entry goes into the shared log buffer as its string form; the
        // callback is set before start so that no entry arrives without it.
        LogcatManager.setCallback(new LogcatManager.Callback() {
            @Override
            public void onReceiveLog(LogcatInfo logcatInfo) {
                LogcatManager.logBuffer.put(logcatInfo.toString());
            }
        });
        LogcatManager.start();
    }

    private static void initModule() {
        // 给消息总线注册统计任务监听器
        MsgPublisher.get().crashMsgBus().registerObserver(TaskManager.getInstance());
        MsgPublisher.get().blockMsgBus().registerObserver(TaskManager.getInstance());
        MsgPublisher.get().anrMsgBus().registerObserver(TaskManager.getInstance());
        MsgPublisher.get().reportMsgBus().registerObserver(TaskManager.getInstance());

        // The ORDINARY module bus gets the same TaskManager, so all five registrations feed one
        // consumer.
        MsgPublisher.get().with(MsgPublisher.Module.ORDINARY).registerObserver(TaskManager.getInstance());
        // Consumption starts only after every bus has its observer.
        TaskManager.getInstance().startConsuming();
    }

    private static void putUuid(String uuid){
        // A null or empty uuid is ignored, which keeps any uuid stored earlier instead of
        // overwriting it with nothing.
        if(TextUtils.isEmpty(uuid)) {
            return;
        }
        ReportDataManager.getInstance().putBaseData("uuid", uuid);
    }

    /**
     *  执行请求：清理过期的zip文件，恢复并拉取性能诊断任务
     */
    public static void executiveRequest() {
        if(executed) {
            return;
        }

        // 上下文为空时不执行
        if(Q1ContextWrapper.getContext() == null) {
            return;
        }

        // Marked before the work is scheduled, so a second call returns early even while the
        // cleanup is still running.
        executed = true;

        // 清除过期的日志zip文件
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UploadFileAPI.cleanExpiredLogUploadZips();
                // 上报异常日志文件zip的目录下文件清理
                UploadFileConsumer.cleanExpiredUploadZips();
            }
        });

        // 恢复性能诊断任务
        DiagnosisTaskManager.getInstance().recoverOnStartup();

        new DiagnosisAPI().queryPerfTasks();
    }


    private static void putProperties(String q1SdkVersion, boolean isOverSea, String uuid, String domain) {

        LogUtils.i(ApmTag.Q1_APM, "putProperties(), domain: " + domain);
        ReportDataManager.getInstance().putBaseData("q1sdkVer", q1SdkVersion);
        // The default report callback later reads an isOverSea param through Properties.getParam
        // to decide whether to forward events.
        ReportDataManager.getInstance().putBaseData("isOverSea", isOverSea);
        putUuid(uuid);
        // Only overseas setups can reach this with an empty domain, because init rejects that case
        // for domestic ones.
        if(!TextUtils.isEmpty(domain)) {
            ReportDataManager.getInstance().putBaseData("domain", domain);
        }
    }

    /**
     * 登录成功userId不为空，登出 userId为空
     */
    public static void onUserLogin(String userId) {
        // The id is stored before the empty check, so a logout (empty id) still overwrites the
        // previous user; tasks are queried only for a real id, whatever the state of the executed
        // flag.
        ReportDataManager.getInstance().putBaseData("userId", userId);

        if(TextUtils.isEmpty(userId)) {
            return;
        }

        // 拉取服务器下发的性能诊断任务
        new DiagnosisAPI().queryPerfTasks();
    }

    public static void onRoleLogin(String roleId) {
        // Same rule as onUserLogin: an empty role id is stored but does not trigger a task query.
        ReportDataManager.getInstance().putBaseData("roleId", roleId);

        if(TextUtils.isEmpty(roleId)) {
            return;
        }

        // 拉取服务器下发的性能诊断任务
        new DiagnosisAPI().queryPerfTasks();
    }

    public static void putRadid(String radid) {
        ReportDataManager.getInstance().putBaseData("RADID", radid);
    }

    public static void putRsid(String rsid) {
        ReportDataManager.getInstance().putBaseData("RSID", rsid);
    }

    // 关闭性能数据流并停止卡顿监听
    public static void release() {
        PerfStreamManager.getInstance().shutdown();
        BlockListener.stop();
    }

    private static void initBugly(Application application) {
        try {
            // The crash-report class is looked up by name so the dependency stays optional; a
            // missing class or method is logged instead of thrown.
            Class<?> clz = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method method = clz.getDeclaredMethod("initCrashReport", Context.class, String.class, boolean.class);

            String appKey = MetaUtils.buglyAppId();
            // The init call is made only when an app id is configured.
            if (!TextUtils.isEmpty(appKey)) {
                method.invoke(null, application, appKey, true);
            }
            LogUtils.d(ApmTag.Q1_APM, "初始化bugly成功..");
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(ApmTag.Q1_APM, "初始化bugly失败.. ClassNotFoundException: " + e.getMessage());
        }catch (NoSuchMethodException e) {
            e.printStackTrace();
            LogUtils.e(ApmTag.Q1_APM, "初始化bugly失败.. NoSuchMethodException " + e.getMessage());
        }catch (IllegalAccessException e) {
            e.printStackTrace();
            LogUtils.e(ApmTag.Q1_APM, "初始化bugly失败.. IllegalAccessException " + e.getMessage());
        }catch (InvocationTargetException e) {
            e.printStackTrace();
            LogUtils.e(ApmTag.Q1_APM, "初始化bugly失败.. InvocationTargetException " + e.getMessage());
        }
    }

    public static void registerPerfStreamBridge(String configJson, PerfStreamBridge bridge) {
        // Config is set before the bridge is registered and before startIfEnabled, so that start
        // check sees this call's config.
        PerfStreamManager.getInstance().setConfig(configJson);
        PerfStreamManager.getInstance().registerBridge(bridge);
        PerfStreamManager.getInstance().startIfEnabled();
    }

    public static ReportCallbackV2 getGlobalReportCallbackV2() {
        return globalReportCallbackV2;
    }

    public static ReportCallback getGlobalReportCallback() {
        // A default callback is created lazily, only if none was registered; a later
        // registerReportCallback replaces it.
        if(globalReportCallback == null) {
            globalReportCallback = new ReportCallback() {

                // Reflection handles cached per default-callback instance after the first overseas
                // lookup.
                Method method;
                Class<?> reportHelperClass;
                @Override
                public void apmReportEvent(Map<String, Object> map) {
                    LogUtils.d(ApmTag.Q1_APM, "getGlobalReportCallback(), sdk未注册回调，自己实现的回调方法被调用");
                    if (map == null) {
                        LogUtils.e(ApmTag.Q1_APM, "上报回调接口，apmReportEvent(), map == null");
                        return;
                    }

                    // Events without an action are dropped. For example {action=login, k=1}
                    // becomes track("login", {k=1}), because action is removed from the caller's
                    // own map before forwarding.
                    if(map.get("action") == null) {
                        LogUtils.e(ApmTag.Q1_APM, "上报回调接口，apmReportEvent(), map.get(action)为空");
                        return;
                    }
                    String action = map.get("action").toString();

                    map.remove("action");
                    LogUtils.i(ApmTag.Q1_APM, "getGlobalReportCallback(), 收到回调，上报事件到数数,action: " + action);
                    invokeReport(action, map);
                }

                private void invokeReport(String action, Map<String, Object > map) {
                    try {
                        // On domestic setups this returns here on every call without caching, so
                        // no event is forwarded; if the flag is missing, the unboxing throws and
                        // the last catch logs it.
                        if(reportHelperClass == null) {
                            // 海外时反射调用sdk内的ReportHelper
                            boolean isOversea = (Boolean) Properties.getParam("isOverSea");
                            if(isOversea) {
                                reportHelperClass = Class.forName("com.q1.sdk.abroad.helper.ReportHelper");
                            } else {
                                return;
                            }
                            if(method == null) {
                                method = reportHelperClass.getMethod("track", String.class, Map.class);
                            }
                        }

                        // After the first successful lookup both handles are set, so later calls
                        // go straight to the static track invocation.
                        method.invoke(null, action, map);
                        LogUtils.i(ApmTag.Q1_APM, "globalReportCallback(),反射上报事件到数数,action: " + action);

                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        LogUtils.w(ApmTag.Q1_APM, "globalReportCallback(),ClassNotFoundException: " + e.getMessage());
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                        LogUtils.w(ApmTag.Q1_APM, "globalReportCallback(),NoSuchMethodException: " + e.getMessage());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        LogUtils.w(ApmTag.Q1_APM, "globalReportCallback(),IllegalAccessException: " + e.getMessage());
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        LogUtils.w(ApmTag.Q1_APM, "globalReportCallback(),InvocationTargetException: " + e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.w(ApmTag.Q1_APM, "globalReportCallback(),Exception: " + e.getMessage());
                    }
                }
            };
        }
        return globalReportCallback;
    }

    @Deprecated
    public static void registerReportCallback(ReportCallback reportCallback){
        globalReportCallback = reportCallback;
    }

    public static void registerReportCallbackV2(ReportCallbackV2 reportCallback){
        globalReportCallbackV2 = reportCallback;
    }

    public static void registerExceptionListener(final ExceptionListener exceptionListener){
        // Each call adds another observer to the crash and block buses; earlier observers stay
        // registered and keep calling their own listeners.
        mExceptionListener = exceptionListener;
        IMessageObserver observer = new IMessageObserver() {
            @Override
            public void onReceiveMsg(Message message) {
                // Message types other than these two are ignored.
                switch (message.type){
                    // 崩溃消息
                    case 16:
                        // The crash payload is handed over as its string form.
                        CrashInfo crashInfo = new CrashInfo(message.msg.toString());
                        exceptionListener.onCrash(crashInfo);
                        break;
                    // 卡顿消息
                    case 48:
                        // A block payload gets current free memory, free CPU and CPU architecture
                        // filled in at delivery time before it is forwarded; any other payload
                        // type is only logged.
                        if(message.msg instanceof BlockInfo) {
                            BlockInfo blockInfo = (BlockInfo) message.msg;
                            blockInfo.mem_free = MemoryInfo.getAvailMemory(Q1ContextWrapper.getContext());
                            blockInfo.cpu_free = CpuHelper.getCpuFree(Q1ContextWrapper.getContext());
                            blockInfo.cpu_arc = CpuInfo.getCpuArchitecture();
                            exceptionListener.onBlock(blockInfo);
                        } else {
                            LogUtils.e(ApmTag.Q1_APM, "registerExceptionListener(), message.msg -> BlockInfo 类型转换失败");
                        }
                        break;
                }
            }
        };

        MsgPublisher.get().crashMsgBus().registerObserver(observer);
        MsgPublisher.get().blockMsgBus().registerObserver(observer);
    }

    public static ExceptionListener getExceptionListener() {
        return mExceptionListener;
    }

    /**
     * 分析游戏的网络连接是否正常
     */
    public static void checkNetWorkByUrl(String requestUrl) {
        NetWorkStateCheckUtil.checkNetWorkByUrl(requestUrl);
    }

    /***
     * @param ip IP地址
     * @param port 端口号  如：80
     */
    public static void checkNetWorkByIp(String ip, int port) {
        NetWorkStateCheckUtil.checkNetWorkByIp(ip, port);
    }

    /**
     * @param host 域名 如：www.baidu.com
     */
    public static void checkNetWorkByIp(String host) {
        NetWorkStateCheckUtil.checkNetWorkByIp(host);
    }

    /**
     * 同意隐私政策，保存uuid并执行请求
     */
    public static void onAgreePrivacyPolicy(String uuid){
        // The uuid is stored first so it is in base data before executiveRequest's queries run;
        // executiveRequest itself still runs at most once.
        putUuid(uuid);
        executiveRequest();
    }

    public static void uploadLogFile(UploadCallback callback) {
        if(!inited) {
            LogUtils.i(ApmTag.Q1_APM,"[uploadLogFile]请先调用init方法");
            return;
        }

        // 防抖
        if(AntiShakeHelper.isInvalidInvoke(lastTimeInvoke, UPLOAD_INTERVAL_TIME)) {
            LogUtils.w(ApmTag.Q1_APM, "[uploadLogFile]日志文件上传调研频繁");
            return ;
        }

        // The timestamp is taken before the upload starts, so the window counts from this request
        // whatever the upload's outcome.
        lastTimeInvoke = System.currentTimeMillis();

        UploadFileAPI.uploadLogFile(callback);
    }
}
