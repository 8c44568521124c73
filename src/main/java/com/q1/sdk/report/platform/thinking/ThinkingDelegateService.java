/*
 * Adapts a ThinkingAnalyticsSDK instance, handed over through onInitSuc, to the IThinkingDelegate
 * contract used by the reporting layer. Until onInitSuc stores that instance, the user-property
 * and super-property calls log an error and return without effect, and the string getters return
 * empty strings. After initialisation, both thinkingSDKCustomConfig and login apply third-party
 * sharing and write the device locale as user properties; thinkingSDKCustomConfig may also first
 * identify the user by the stored uuid. The two property builders gather static app identity and
 * the current game role state into property objects returned to the caller.
 */
package com.q1.sdk.report.platform.thinking;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsEvent;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

import com.q1.common.biz.report.entity.InitConfig;
import com.q1.common.biz.report.entity.PropertiesThinking;
import com.q1.common.biz.report.interf.IThinkingDelegate;
import com.q1.common.reporter.ReportTarget;
import com.q1.sdk.common.config.AppParameter;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.ChannelType;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.common.utils.Q1CacheUtils;
import com.q1.sdk.report.constants.EventEnums;
import com.q1.sdk.report.data.GameDataManager;
import com.q1.sdk.report.data.ReportData;
import com.q1.sdk.report.dns.DnsHelper;
import com.q1.sdk.report.utils.ReportSpUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDelegateService extends Q1Object.Q1ReportObject implements IThinkingDelegate {
    private Context context;
    private ReportTarget mReportTarget;
    /**
     * Null until onInitSuc; each guarded method checks it through isThinkingAnalyticsSDKInit
     * before touching it.
     */
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private InitConfig mConfig;


    /**
     * mConfig comes only from here, and thinkingSDKCustomConfig and setAdjustBackTo read its
     * fields directly, so a null config would throw there.
     */
    public ThinkingDelegateService(InitConfig config) {
        mConfig = config;
    }

    /**
     * The config argument is not stored; mConfig keeps the one passed to the constructor.
     */
    @Override
    public void init(Context context, InitConfig config, ReportTarget reportTarget) {
        this.context = context;
        this.mReportTarget = reportTarget;
    }

    @Override
    public void customTDConfig(TDConfig td) {

    }

    @Override
    public void userAdd(String addKey, Number addValue) {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.user_add(addKey, addValue);
    }

    @Override
    public void userSet(JSONObject jsonObject) {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.user_set(jsonObject);
    }

    @Override
    public void userSetOnce(JSONObject jsonObject) {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.user_setOnce(jsonObject);
    }

    @Override
    public void setSuperProperties(JSONObject superProperties) {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.setSuperProperties(superProperties);
    }

    @Override
    public void clearSuperProperties() {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.clearSuperProperties();
    }

    @Override
    public void unsetSuperProperty(String key) {
        if (!isThinkingAnalyticsSDKInit()) {
            return;
        }
        thinkingAnalyticsSDK.unsetSuperProperty(key);
    }

    @Override
    public String getInitSucEvent() {
        return EventEnums.thinking_init_suc.getEventName();
    }

    /**
     * The only place the SDK reference is set; calls made before this are dropped, not queued for
     * later.
     */
    @Override
    public void onInitSuc(ThinkingAnalyticsSDK thinkingAnalyticsSDK) {
        //初始化成功
        this.thinkingAnalyticsSDK = thinkingAnalyticsSDK;
    }

    @Override
    public void trackOther(ThinkingAnalyticsEvent thinkingAnalyticsEvent) {

    }

    /**
     * distinctId is not used here; login only re-applies sharing and the locale user properties,
     * both of which do nothing if the SDK is not yet set.
     */
    @Override
    public void login(String distinctId) {
        setAdjustBackTo();

        setLanguageAndCountry();
    }

    @Override
    public void logout() {

    }

    @Override
    public String getDistinctId() {
        // Returns an empty string both before initialisation and when the SDK has no distinct id,
        // so callers cannot tell the two cases apart.
        if (!isThinkingAnalyticsSDKInit()) {
            return "";
        }
        String distinctId = thinkingAnalyticsSDK.getDistinctId();
        if (TextUtils.isEmpty(distinctId)) {
            return "";
        }
        return distinctId;
    }

    @Override
    public String getPresetProperties() {
        if (!isThinkingAnalyticsSDKInit()) {
            return "";
        }
        // Serialises the event-level preset properties to a JSON string.
        String json = thinkingAnalyticsSDK.getPresetProperties().toEventPresetProperties().toString();
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        return json;
    }

    @Override
    public String getThinkingDeviceId() {
        if (!isThinkingAnalyticsSDKInit()) {
            return "";
        }
        String deviceId = thinkingAnalyticsSDK.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            return "";
        }
        return deviceId;
    }


    /**
     * Identify runs before the user properties are written, so setLanguageAndCountry sends them
     * under the uuid-based distinct id.
     */
    @Override
    public void thinkingSDKCustomConfig() {
        // "1": use the old uuid as the distinct id
        if (TextUtils.equals(mConfig.distinctIdSetting, "1")) {
            // Skipped when the uuid is empty or the SDK is not set, in which case the SDK keeps
            // its own distinct id.
            if (!TextUtils.isEmpty(AppParameter.uuid()) && isThinkingAnalyticsSDKInit()) {
                thinkingAnalyticsSDK.identify(AppParameter.uuid());
            }
        }

        setAdjustBackTo();

        setLanguageAndCountry();
    }

    /**
     * Reads the default locale at call time, e.g. English in the US gives latest_language_code
     * "en" and latest_country_code "US"; a JSONException is only printed and userSet still runs
     * with whatever keys were added.
     */
    private void setLanguageAndCountry() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("latest_language_code", Locale.getDefault().getLanguage());
            jsonObject.put("latest_country_code", Locale.getDefault().getCountry());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userSet(jsonObject);
    }

    private void setAdjustBackTo() {
        /**
         * 是否adjust数据回传到thinkingData，默认false不回传
         * true: 需要adjust管理后台设置，把adjust数据回传到thinkingData
         * false: adjust管理后台不用设置
         */
        if (mConfig.adjustBackTo && isThinkingAnalyticsSDKInit()) {
            thinkingAnalyticsSDK.enableThirdPartySharing(4);
        }
    }

    @Override
    public PropertiesThinking.AppStaticProperties getAppStaticProperties() {
        PropertiesThinking.AppStaticProperties appStaticProperties = new PropertiesThinking.AppStaticProperties();
        appStaticProperties.channel_type = CommonConfig.getChannelType();
        appStaticProperties.channel = ChannelType.code2Tag(CommonConfig.getChannelType());
        appStaticProperties.appid = MetaUtils.appId();
        appStaticProperties.pid = MetaUtils.pid() + "";
        // Offsets the environment value by 100, e.g. environment 2 is reported as area_id 102.
        appStaticProperties.area_id = AppParameter.getEnvironment() + 100;
        appStaticProperties.old_uuid = AppParameter.uuid();
        appStaticProperties.sdk_version = AppParameter.getVersion();
        appStaticProperties.dns_type = DnsHelper.getDnsType();

        // checkid is assigned only when a value is cached; otherwise the field keeps its default.
        String checkId = ReportSpUtils.checkID();
        if(!TextUtils.isEmpty(checkId)){
            appStaticProperties.checkid = checkId;
        }

        appStaticProperties.kb_16 = AppParameter.kb_16();
        return appStaticProperties;
    }

    @Override
    public PropertiesThinking.DynamicProperties getDynamicProperties() {
        PropertiesThinking.DynamicProperties dynamicProperties = new PropertiesThinking.DynamicProperties();
        String gameUserId = GameDataManager.getInstance().getGameUserId();
        // An empty or null id maps to 0; a non-numeric id makes parseInt throw
        // NumberFormatException, as does a number beyond the int range.
        dynamicProperties.game_user_id = TextUtils.isEmpty(gameUserId) ? 0 : Integer.parseInt(gameUserId);
        String roleId = GameDataManager.getInstance().getRoleId();
        // role_id is parsed as a long, so an id such as "12345678901" is accepted here although it
        // would not fit game_user_id's int parse.
        dynamicProperties.role_id = !TextUtils.isEmpty(roleId) ? Long.parseLong(roleId) : 0;

        dynamicProperties.role_name = GameDataManager.getInstance().getRoleName();
        dynamicProperties.role_level = GameDataManager.getInstance().getRoleLevel();
        dynamicProperties.server_id = GameDataManager.getInstance().getServerId();
        dynamicProperties.role_vip_level = GameDataManager.getInstance().getVipLevel();
        dynamicProperties.radid = MetaUtils.radid();
        dynamicProperties.rsid = MetaUtils.rsid();
        dynamicProperties.uuid = AppParameter.uuid();
        // Read from shared preferences, falling back to an empty string when nothing is stored.
        dynamicProperties.drmid = Q1CacheUtils.getSPreferencesData("key_q1_bc_drmid", String.class, "");
        dynamicProperties.gaid = AppParameter.getGoogleId();
        dynamicProperties.calibrateTime = ReportData.isCalibrateTime();

        return dynamicProperties;
    }

    /**
     * Logs an error on every guarded call made before onInitSuc.
     */
    private boolean isThinkingAnalyticsSDKInit() {
        if (null == thinkingAnalyticsSDK) {
            SDKLogger.e("ThinkingAnalyticsSDK未初始化");
            return false;
        }
        return true;
    }
}
