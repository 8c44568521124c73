package com.q1.common.biz.report.interf;

import android.content.Context;

import com.q1.common.biz.report.entity.InitConfig;
import com.q1.common.biz.report.entity.PropertiesThinking;
import com.q1.common.reporter.ReportTarget;

import org.json.JSONObject;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsEvent;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

/**
 * The host's side of a ThinkingData instance (see ThinkingReporter): its properties, user calls and
 * init hooks.
 */
public interface IThinkingDelegate {

    void init(Context context, InitConfig config, ReportTarget reportTarget);

    void customTDConfig(TDConfig td);

    void userAdd(String addKey, Number addValue);

    void userSet(JSONObject jsonObject);

    void userSetOnce(JSONObject jsonObject);

    void setSuperProperties(JSONObject superProperties);

    void clearSuperProperties();

    void unsetSuperProperty(String key);

    /** The event tracked once the SDK is up. */
    String getInitSucEvent();

    void onInitSuc(ThinkingAnalyticsSDK thinkingAnalyticsSDK);

    void trackOther(ThinkingAnalyticsEvent thinkingAnalyticsEvent);

    void login(String distinctId);

    void logout();

    String getDistinctId();

    String getPresetProperties();

    String getThinkingDeviceId();

    /** Called after onInitSuc, for settings that need the SDK. */
    void thinkingSDKCustomConfig();

    /** Super properties set once at init. */
    PropertiesThinking.AppStaticProperties getAppStaticProperties();

    /** Super properties read again for every event. */
    PropertiesThinking.DynamicProperties getDynamicProperties();
}
