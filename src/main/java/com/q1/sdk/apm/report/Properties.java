/*
 * Resolves report property values by key and assembles the public field sets attached to reports.
 * Set membership sorts each key into one of three kinds. Changeless values are computed once
 * through a supplier and cached in ReportDataManager base data. Real-time values are recomputed on
 * each call, with the stored value as fallback. External values are only read from
 * ReportDataManager. Functions0 and Functions1 map keys to suppliers, the latter given the Context
 * from Q1ContextWrapper. getParam is the entry point that the getProperties and getPubPros methods
 * build on, and those methods also merge in the keys listed in GlobalConfig reportParams.
 */
package com.q1.sdk.apm.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.apm.base.Q1Function0;
import com.q1.sdk.apm.base.Q1Function1;
import com.q1.sdk.apm.config.GlobalConfig;
import com.q1.sdk.apm.utils.BatteryUtils;
import com.q1.sdk.apm.utils.DeviceHelper;
import com.q1.sdk.apm.utils.DeviceUtils;
import com.q1.sdk.apm.utils.PhoneUtils;
import com.q1.sdk.apm.utils.ScreenUtils;
import com.q1.sdk.apm.utils.TimeSync;
import com.q1.sdk.apm.utils.TimeUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Properties {

    /*---------------------------基础系统属性-start-------------------------*/
    public static final String os = "os";  //系统
    public static final String ver = "ver";  //系统版本
    public static final String manufacturer = "manufacturer";  //手机制造商
    public static final String mod = "mod";  //手机型号
    /**
     * oaid and mac have no supplier, so as changeless keys they resolve only from stored base
     * data, or else to an empty string.
     */
    public static final String oaid = "oaid";
    public static final String androidId = "androidId";
    public static final String imei = "imei";    // 手机识别码
    public static final String mac = "mac";
    public static final String xposed = "xposed"; //是否Xposed
    public static final String isSimulator = "isSimulator"; //是否模拟器
    public static final String root = "root";  //是否root
    public static final String devicename = "devicename"; //设备名字
    public static final String devicemodel = "devicemodel";   //设备型号
    public static final String ram = "ram"; //可用内存/总内存
    public static final String disk = "disk"; //磁盘空间
    public static final String screenInfo = "screenInfo"; //分辨率(相对手机方向)
    public static final String cpuCore = "cpuCore"; //CPU核数
    public static final String cpuArch = "cpuArch"; //cpu架构
    public static final String fps = "fps";    //帧率
    public static final String cpu = "cpu";    //cpu使用率
    public static final String statusbarHeight = "statusbarHeight";   //状态栏高度
    public static final String screenOrientation = "screenOrientation"; //手机屏幕方向(旋转角度)
    public static final String gyroscopeMotion = "gyroscopeMotion"; //陀螺仪
    /*---------------------------基础系统属性-end---------------------------*/

    /*---------------------------SDK相关属性-start--------------------*/
    public static final String sdkVer = "sdkVer";  //sdk版本
    public static final String q1sdkVer = "q1sdkVer";  //q1sdk版本
    public static final String appVer = "appVer";   //app版本
    public static final String environment = "environment"; //环境
    public static final String installTime = "installTime"; //安装时间
    public static final String updateTime = "updateTime";   //更新时间
    public static final String useragent = "useragent"; //userAgent
    public static final String startReason = "startReason";   //启动原因
    public static final String startNum = "startNum"; //启动次数
    public static final String pid = "pid"; //Process id
    /**
     * These two constants are uppercase literals, so they match the RADID and RSID field names
     * used in the APM public fields directly.
     */
    public static final String radid = "RADID";
    public static final String rsid = "RSID";
    public static final String appid = "appid";
    public static final String uuid = "uuid";
    public static final String startTime = "StartTime";   //启动时间
    /*---------------------------SDK相关属性-end----------------------*/

    /*---------------------------网络-start--------------------*/
    public static final String systemLanguage = "systemLanguage"; //系统语言
    public static final String zoneOffset = "zoneOffset"; //时区
    public static final String carrier = "carrier";   //运营商
    /*---------------------------网络-end--------------------*/

    /*---------------------------电池信息-start--------------------*/
    public static final String battery = "battery";   //剩余电量百分比
    public static final String power = "power"; //电池容量
    /*---------------------------电池信息-end--------------------*/

    /*---------------------------用户行为相关属性-start--------------------*/
    //业务自定义属性
    public static final String userId = "userId"; //玩家编号
    public static final String userName = "userName"; //玩家名称
    public static final String token = "token"; //玩家TOKEN
    public static final String useractiveTime = "useractiveTime"; //用户激活时间
    public static final String userregisterTime = "userregisterTime"; //用户注册时间
    public static final String actorId = "actorId"; //角色id
    public static final String actorLevel = "actorLevel"; //角色等级
    public static final String actorName = "actorName"; //角色名称

    public static final String serverId = "serverId";   // 区服id
    public static final String severName = "severName";   // 区服名称

    public static final String vipLevel = "vipLevel"; //VIP等级
    /*---------------------------用户行为相关属性-end--------------------*/

    /*---------------------------媒体相关属性-start--------------------*/
    public static final String toutiao_id = "toutiao_id";  //激活ID
    public static final String kuaishou_id = "kuaishou_id";  //激活ID
    public static final String kuaishou_name = "kuaishou_name";  //宣传名称(属于某一广告计划的)
    public static final String gdt_id = "gdt_id";  //广点通激活ID
    public static final String gdt_secret = "gdt_secret";  //广点通激活密码
    public static final String baidu_id = "baidu_id";  //百度营销ID
    public static final String baidu_secret = "baidu_secret";  //百度营销密码(用于授权)
    public static final String uc_id = "uc_id"; //UC渠道ID
    public static final String uc_name = "uc_name"; //UC渠道名称
    /*---------------------------媒体相关属性-end--------------------*/


    /*---------------------------其他属性-start--------------------*/
    public static final String idfa = "idfa";   //idfa
    public static final String innerReportUrl = "innerReportUrl";   //内部打点ip
    public static final String domain = "domain";   //海外自定义域名
    public static final String isOverSea = "isOverSea";
    public static final String envirment = "envirment";  //环境：1-测试  2-正式
    /**
     * Values meant for envirment; that key is in no property set and has no supplier, so getParam
     * only returns what ReportDataManager stores for it.
     */
    public static final String EnvirmentDebug = "1";
    public static final String EnvirmentRelease = "2";
    /*---------------------------其他属性-end----------------------*/

    /**
     * 不变属性
     */
    public static final int PropertyTypeChangeless = 1;
    /**
     * 实时属性
     */
    public static final int PropertyTypeRealTime = 2;
    /**
     * 外部设置属性
     */
    public static final int PropertyTypeExternal = 3;

    /**
     * Membership decides how getParam treats a key; a key in none of the three sets, such as
     * "mod", is handled as real-time.
     */
    private static HashSet<String> ChangelessProperties = new HashSet<>();
    private static HashSet<String> RealTimeProperties = new HashSet<>();
    private static HashSet<String> ExternalProperties = new HashSet<>();

    static {
        //系统信息，不易变
        ChangelessProperties.add(os);
        ChangelessProperties.add(ver);
        ChangelessProperties.add(manufacturer);
        ChangelessProperties.add(oaid);
        ChangelessProperties.add(androidId);
        ChangelessProperties.add(imei);
        ChangelessProperties.add(mac);
        ChangelessProperties.add(isSimulator);
        ChangelessProperties.add(devicename);
        ChangelessProperties.add(devicemodel);
        ChangelessProperties.add(screenInfo);
        ChangelessProperties.add(cpuCore);
        ChangelessProperties.add(cpuArch);
        ChangelessProperties.add(statusbarHeight);

        //SDK相关
        ChangelessProperties.add(sdkVer);
        ChangelessProperties.add(q1sdkVer);
        ChangelessProperties.add(appVer);
        ChangelessProperties.add(environment);
        ChangelessProperties.add(installTime);
        ChangelessProperties.add(useragent);
        ChangelessProperties.add(startReason);
        ChangelessProperties.add(startNum);
        ChangelessProperties.add(pid);
        ChangelessProperties.add(radid);
        ChangelessProperties.add(rsid);
        ChangelessProperties.add(appid);
        ChangelessProperties.add(uuid);
    }

    static {
        //运行时信息，随时间变化
        RealTimeProperties.add(root);
        RealTimeProperties.add(xposed);
        //内存信息
        RealTimeProperties.add(ram);
        RealTimeProperties.add(disk);
        //界面流畅度
        RealTimeProperties.add(fps);
        RealTimeProperties.add(cpu);
        RealTimeProperties.add(screenOrientation);
        RealTimeProperties.add(gyroscopeMotion);
        RealTimeProperties.add(battery);
        RealTimeProperties.add(power);
        RealTimeProperties.add(updateTime);

        //语言时区
        RealTimeProperties.add(systemLanguage);
        RealTimeProperties.add(zoneOffset);
        RealTimeProperties.add(carrier);
        //SDK状态信息
        RealTimeProperties.add(startTime);
    }


    static {
        // External values are never computed here; getParam returns only what ReportDataManager
        // gives back for the key.
        ExternalProperties.add(userId);
        ExternalProperties.add(userName);
        ExternalProperties.add(token);
        ExternalProperties.add(useractiveTime);
        ExternalProperties.add(userregisterTime);
        ExternalProperties.add(actorId);
        ExternalProperties.add(actorLevel);
        ExternalProperties.add(actorName);

        //游戏服务器
        ExternalProperties.add(serverId);
        ExternalProperties.add(severName);

        //VIP等级
        ExternalProperties.add(vipLevel);
        //激活ID
        ExternalProperties.add(toutiao_id);
        ExternalProperties.add(kuaishou_id);
        ExternalProperties.add(kuaishou_name);
        ExternalProperties.add(gdt_id);
        ExternalProperties.add(gdt_secret);
        ExternalProperties.add(baidu_id);
        ExternalProperties.add(baidu_secret);
        ExternalProperties.add(uc_id);
        ExternalProperties.add(uc_name);

        //海外相关
        ExternalProperties.add(isOverSea);
    }

    static {
        // Seeds base data during class initialization, so useragent and the other changeless keys
        // here are answered from the cache. mod belongs to no set and has no supplier, so the
        // value stored here is what its real-time lookup falls back to.
        ReportDataManager.getInstance().putBaseData(sdkVer, "1.18.0.2608");
        ReportDataManager.getInstance().putBaseData(os, "Android");
        ReportDataManager.getInstance().putBaseData(manufacturer, Build.BRAND);
        ReportDataManager.getInstance().putBaseData(mod, Build.MODEL);
        ReportDataManager.getInstance().putBaseData(ver, Build.VERSION.RELEASE);
        ReportDataManager.getInstance().putBaseData(useragent, System.getProperty("http.agent"));
    }

    public static HashMap<String, Q1Function0<Object>> Functions0 = new HashMap<>();
    public static HashMap<String, Q1Function1<Context, Object>> Functions1 = new HashMap<>();

    static {
        // Static blocks run in textual order, so these maps are filled during class initialization
        // before any static method can run.
        Functions0.put(root, DeviceUtils::isDeviceRooted);
        Functions0.put(androidId, DeviceUtils::getAndroidID);
        Functions0.put(imei, PhoneUtils::getIMEI);
        Functions0.put(isSimulator, DeviceUtils::isEmulator);
        Functions0.put(devicemodel, DeviceUtils::getModel);
        Functions0.put(screenInfo, ScreenUtils::getScreenInfo);
        Functions0.put(cpuCore, DeviceHelper::getCpuCores);
        Functions0.put(cpuArch, DeviceHelper::getCpuAbi);
        Functions0.put(battery, BatteryUtils::restBattery);
        Functions0.put(statusbarHeight, DeviceUtils::getStatusBarHeight);
        // The default locale is read on each call, as the key is listed as real-time.
        Functions0.put(systemLanguage, () -> Locale.getDefault().getLanguage());
        Functions0.put(zoneOffset, TimeUtils::getRawOffset);
        Functions0.put(carrier, PhoneUtils::getSimOperatorByMnc);
        Functions0.put(pid, MetaUtils::pid);
        Functions0.put(appid, MetaUtils::appId);
        Functions0.put(startTime, TimeUtils::getNowTimeStamp);
    }

    static {
        // These suppliers receive the Context read in getParamInternal. installTime is changeless
        // and cached after its first non-empty result, while ram, power and updateTime run on
        // every lookup.
        Functions1.put(ram, DeviceHelper::getRomMemoryInfo);
        Functions1.put(power, DeviceHelper::getBatteryCapacity);
        Functions1.put(installTime, DeviceHelper::getPackageFirstInstallTime);
        Functions1.put(updateTime, DeviceHelper::getPackageLastUpdateTime);
    }

    /**
     * For example, the first androidId lookup finds nothing cached, runs DeviceUtils.getAndroidID
     * and stores a non-empty result, so later calls skip the supplier. An empty result is returned
     * as "" without being stored, so the next call tries again.
     */
    public static Object getParam(String key) {
        switch (getPropertyType(key)) {
            case PropertyTypeChangeless:
                Object cachePar = ReportDataManager.getInstance().getData(key);
                // A cached empty string counts as missing, so a blank stored value is recomputed
                // instead of served.
                if (cachePar != null && (!(cachePar instanceof String) || !TextUtils.isEmpty((String) cachePar))) {
                    return cachePar;
                } else {
                    Object param = getParamInternal(key);
                    if (param != null) {
                        if (param instanceof String && TextUtils.isEmpty((String) param)) {
                            return "";
                        }
                        ReportDataManager.getInstance().putBaseData(key, param);
                        return param;
                    } else {
                        return "";
                    }
                }
            // A fresh supplier value wins; a null result, or a key with no supplier, falls back to
            // the stored value.
            case PropertyTypeRealTime:
                Object param = getParamInternal(key);
                if (param != null) {
                    return param;
                } else {
                    return ReportDataManager.getInstance().getData(key);
                }
            // Unlike the changeless branch, a missing external value is returned as is rather than
            // replaced by "".
            case PropertyTypeExternal:
                return ReportDataManager.getInstance().getData(key);
            default:
                return "";
        }
    }

    /**
     * Changeless is checked first, then real-time, then external; the three sets share no key, so
     * the order only matters if a key is added to two sets.
     */
    private static int getPropertyType(String key) {
        if (ChangelessProperties.contains(key)) {
            return PropertyTypeChangeless;
        }
        if (RealTimeProperties.contains(key)) {
            return PropertyTypeRealTime;
        }
        if (ExternalProperties.contains(key)) {
            return PropertyTypeExternal;
        }
        //默认按实时属性处理
        return PropertyTypeRealTime;
    }

    /**
     * Returns null for an empty key or a key with no supplier. getParam turns that into "" for
     * changeless keys and into a stored-value fallback for the others. The Context is fetched even
     * when no Functions1 supplier is used.
     */
    private static Object getParamInternal(String key) {
        Context ctx = Q1ContextWrapper.getContext();
        Object param = null;
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (Functions0.containsKey(key)) {
            param = Functions0.get(key).apply();
        } else if (Functions1.containsKey(key)) {
            param = Functions1.get(key).apply(ctx);
        }
        return param;
    }

    /**
     * Each requested key maps to its getParam result; a repeated key keeps the result of its last
     * lookup.
     */
    public static HashMap<String, Object> getProperties(String[] keys) {
        HashMap<String, Object> properties = new HashMap<>();
        for (String key : keys) {
            properties.put(key, getParam(key));
        }
        return properties;
    }

    public static ConcurrentHashMap<String, Object> getProperties(List<String> keyList) {
        ConcurrentHashMap<String, Object> properties = new ConcurrentHashMap<>();
        for (String key : keyList) {
            properties.put(key, getParam(key));
        }
        return properties;
    }

    public static HashMap<String, Object> getProperties(HashSet<String> keys) {
        HashMap<String, Object> properties = new HashMap<>();
        for (Iterator<String> it = keys.iterator(); it.hasNext(); ) {
            String key = it.next();
            properties.put(key, getParam(key));
        }
        return properties;
    }

    /**
     * Keys are passed exactly as written. Only RADID, RSID and StartTime match a property set, so
     * the other uppercase names resolve as real-time keys without a supplier and read whatever
     * ReportDataManager stores under that exact spelling.
     */
    public static HashMap<String, Object> getSignProperties() {
        return getProperties(new String[]{"PID", "APPID", "OS", "MOD", "VER", "MAC", "UUID", "RADID", "RSID",
                "StartTime"});
    }

    /**
     * Fixed fields go in first and reportParams entries follow, so a configured key named
     * apm_version replaces the SDK version value; a null list adds nothing.
     */
    public static Map<String, Object> getPubProsForQ1SdkReport() {
        Map<String, Object> pubList = new HashMap<>();
        pubList.put("apm_version", getParam(sdkVer));
        pubList.put("eventTimeFormat", TimeUtils.getDateTime(TimeSync.currentTimeMillis()));
        List<String> list = GlobalConfig.getConfigBean().reportParams;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                pubList.put(key, getParam(key));
            }
        }
        return pubList;
    }

    /**
     * OS, VER, MAC and Location are constants rather than lookups. MOD goes through getParam and
     * falls back to the value seeded from Build.MODEL. ActorID holds whatever getParam returns for
     * actorId.
     */
    public static Map<String, Object> getPubProsForApmReport() {
        Map<String, Object> pubList = new HashMap<>();
        //公共属性
        pubList.put("APPID", getParam("appid"));//appid
        pubList.put("OS", "Android");//os
        pubList.put("MOD", getParam("mod"));//mode
        pubList.put("VER", Build.VERSION.RELEASE);//os ver
        pubList.put("RADID", getParam("RADID"));
        pubList.put("RSID", getParam("RSID"));
        pubList.put("PID", getParam(pid));//进程id
        pubList.put("StartTime", getParam("StartTime"));//启动时间
        pubList.put("MAC", "");//手机mac地址
        pubList.put("Location", "0,0");//本地地理位置
        pubList.put("ActorID", getParam(actorId));//角色id
        pubList.put("apm_version", getParam(sdkVer));//sdk版本
        pubList.put("eventTime", TimeSync.currentTimeMillis());//事件发生时间
        pubList.put("eventTimeFormat", TimeUtils.getDateTime(TimeSync.currentTimeMillis()));//事件发生时间
        pubList.put("UUID", getParam(uuid));
        // Configured keys are added last and overwrite any fixed field of the same name, for
        // example OS.
        List<String> list = GlobalConfig.getConfigBean().reportParams;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String key = list.get(i);
                pubList.put(key, getParam(key));
            }
        }
        return pubList;
    }

    /**
     * 获取公共上报字段
     *
     * @see #getPubProsForQ1SdkReport()
     */
    public static Map<String, Object> getPublicProperties() {
        // Delegates with no extra fields, so both names return the same set of keys.
        return getPubProsForQ1SdkReport();
    }

    /**
     * 获取公共上报字段
     */
    public static JSONObject getJsonPubProsForQ1SdkReport() {
        // Builds the same fields as getPubProsForQ1SdkReport, but as JSON; a JSONException stops
        // filling at the failing key and keeps the fields already put.
        JSONObject pubJson = new JSONObject();
        try {
            pubJson.put("apm_version", getParam(sdkVer));
            pubJson.put("eventTimeFormat", TimeUtils.getDateTime(TimeSync.currentTimeMillis()));
            List<String> list = GlobalConfig.getConfigBean().reportParams;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String key = list.get(i);
                    pubJson.put(key, getParam(key));
                }
            }
        } catch (JSONException e) {
            // The stack trace is printed and the partly filled object is still returned, so the
            // result is never null.
            e.printStackTrace();
        }
        return pubJson;
    }

    /**
     * 获取公共上报字段(APM上报)
     *
     * @return jsonObject
     */
    public static JSONObject getJsonPubProsForApmReport() {
        // Unlike the map version, org.json removes a key when the value put is null, so an unset
        // actorId leaves ActorID out instead of mapping it to null.
        JSONObject pubJson = new JSONObject();
        try {
            pubJson.put("APPID", getParam("appid"));//appid
            pubJson.put("OS", "Android");//os
            pubJson.put("MOD", getParam("mod"));//mode
            pubJson.put("VER", Build.VERSION.RELEASE);//os ver
            pubJson.put("RADID", getParam("RADID"));
            pubJson.put("RSID", getParam("RSID"));
            pubJson.put("PID", getParam(pid));//进程id
            pubJson.put("StartTime", getParam("StartTime"));//启动时间
            pubJson.put("MAC", "");//手机mac地址
            pubJson.put("Location", "0,0");//本地地理位置
            pubJson.put("ActorID", getParam(actorId));//角色id
            pubJson.put("UUID", getParam(uuid));
            pubJson.put("apm_version", getParam(sdkVer));//sdk版本
            pubJson.put("eventTime", TimeSync.currentTimeMillis());//事件发生时间
            pubJson.put("eventTimeFormat", TimeUtils.getDateTime(TimeSync.currentTimeMillis()));//事件发生时间
            // As in the map version, configured keys come last and replace fixed fields with the
            // same name.
            List<String> list = GlobalConfig.getConfigBean().reportParams;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String key = list.get(i);
                    pubJson.put(key, getParam(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pubJson;
    }

    /**
     * 获取公共上报字段
     *
     * @return jsonObject
     * @see #getJsonPubProsForQ1SdkReport()
     */
    public static JSONObject getJsonPublicProperties() {
        return getJsonPubProsForQ1SdkReport();
    }
}
