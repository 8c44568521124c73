/*
 * Reports app events to the TikTok Business SDK through the shared ad-platform interface. appInit
 * must run first. It stores the Application context, reads two TikTok ids from string resources,
 * applies optional settings from the AD function config's Tiktok entry, then initializes the SDK
 * and starts tracking. The typed track methods pass AdParams to trackEvent(AdParams), which wraps
 * the event token in a TTParams and hands it to trackEvent(BaseParams) to build and send a
 * TTBaseEvent. identify and logout pass straight through after the same init check, and the
 * lifecycle hooks do nothing.
 */
package com.q1.sdk.ad.platform.tiktok;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.q1.common.util.ResUtils;
import com.q1.sdk.ad.server.AdPlatformFunIpm;
import com.q1.sdk.ad.server.data.AdFunConfig;
import com.q1.sdk.ad.server.data.AdParams;
import com.q1.sdk.ad.server.data.AdTTConfigData;
import com.q1.sdk.ad.server.data.BaseParams;
import com.q1.sdk.ad.server.ext.TTExt;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.config.FunctionConfig;
import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.dynamic.DynamicApi;
import com.q1.sdk.common.sdk.dynamic.ExpandCallback;
import com.q1.sdk.common.sdk.dynamic.ExpandData;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.Map;

public class TiktokSDK extends AdPlatformFunIpm implements TTExt {

    /**
     * Set by appInit before the id getters run, because both getters resolve resources through
     * this context.
     */
    private Context mContext;


    @Override
    public void appInit(CommonConfig config, Application application) {
        // Must be assigned before the getters below, which read resources through mContext.
        mContext = application;
        String ttAppId = getTTAppId();
        String ttId = getTTId();
        // Both ids are required. A getter that threw returns "", so an undefined resource also
        // lands here and skips all SDK setup.
        if (TextUtils.isEmpty(ttAppId) || TextUtils.isEmpty(ttId)) {
            setInitFail();
            SDKLogger.e("初始化失败:Q1_BC_TIKTOK_APP_ID、Q1_BC_TIKTOK_ID未配置");
            return;
        }
        // The Q1_BC_TIKTOK_ID value goes to setAppId and the Q1_BC_TIKTOK_APP_ID value goes to
        // setTTAppId.
        TikTokBusinessSdk.TTConfig ttConfig = new TikTokBusinessSdk.TTConfig(application)
                .setAppId(ttId)
                .setTTAppId(ttAppId);
        // These settings are optional. If there is no AD function config, its data is not an
        // AdFunConfig, or there is no Tiktok entry, the builder keeps the SDK defaults. The Tiktok
        // entry is assumed to be an AdTTConfigData.
        FunctionConfig functionConfig = (FunctionConfig) CommonConfig.getFunctionConfigs().get(FunctionConstants.AD.getFunctionCode());
        if (functionConfig != null && functionConfig.getFunData() instanceof AdFunConfig) {
            AdFunConfig adFunConfig = (AdFunConfig) functionConfig.getFunData();
            AdTTConfigData ttConfigData = (AdTTConfigData) adFunConfig.getConfig(PlatformConstants.Tiktok);
            if (ttConfigData != null) {
                if (ttConfigData.isEnableAutoIapTrack()) {
                    ttConfig.enableAutoIapTrack();
                }
                if (ttConfigData.isOpenDebugMode()) {
                    ttConfig.openDebugMode();
                }
                if (ttConfigData.isDisableAutoEvent()) {
                    ttConfig.disableAutoEvents();
                }
                if (ttConfigData.isDisableInstallLogging()) {
                    ttConfig.disableInstallLogging();
                }
                if (ttConfigData.isDisableLaunchLogging()) {
                    ttConfig.disableLaunchLogging();
                }
                if (ttConfigData.isDisableRetentionLogging()) {
                    ttConfig.disableRetentionLogging();
                }
                // Only DEBUG, INFO and WARN map across; any other level becomes NONE. getLogLevel
                // must not return null, since switching on a null enum throws
                // NullPointerException.
                switch (ttConfigData.getLogLevel()) {

                    case DEBUG:
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.DEBUG);
                        break;
                    case INFO:
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.INFO);
                        break;
                    case WARN:
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.WARN);
                        break;
                    default:
                        ttConfig.setLogLevel(TikTokBusinessSdk.LogLevel.NONE);
                        break;
                }
            }
        }
        // The global debug flag turns on debug mode even when the platform config leaves it off.
        if (CommonConfig.isDebug()) {
            ttConfig.openDebugMode();
        }
        // Initializes with the finished builder, then startTrack begins event tracking.
        TikTokBusinessSdk.initializeSdk(ttConfig);
        TikTokBusinessSdk.startTrack();
    }

    /**
     * Any Exception or Error during lookup, such as a missing resource, becomes "", which appInit
     * treats as not configured.
     */
    private String getTTAppId() {
        try {
            return ResUtils.getStringValue(mContext, "Q1_BC_TIKTOK_APP_ID");
        } catch (Exception | Error e) {
            return "";
        }
    }

    private String getTTId() {
        try {
            return ResUtils.getStringValue(mContext, "Q1_BC_TIKTOK_ID");
        } catch (Exception | Error e) {
            return "";
        }
    }

    /**
     * Events with no name are dropped. With an eventId the two-argument builder is used, so the
     * event carries that id; otherwise only the name is sent. For example, params {level: 5} and
     * eventName "AchieveLevel" produce one event with property level=5. A null params map sends
     * the event with no properties.
     */
    @Override
    public void trackEvent(BaseParams baseParams) {
        if (checkInitFail("trackEvent 事件上报")) {
            return;
        }
        if (baseParams == null) {
            return;
        }
        // The caller must pass a BaseParams.TTParams; any other subtype throws ClassCastException
        // here.
        BaseParams.TTParams params = (BaseParams.TTParams) baseParams;
        if (TextUtils.isEmpty(params.eventName)) {
            return;
        }
        TTBaseEvent.Builder builder;
        if (!TextUtils.isEmpty(params.eventId)) {
            builder = TTBaseEvent.newBuilder(params.eventName, params.eventId);

        } else {
            builder = TTBaseEvent.newBuilder(params.eventName);
        }

        if (params.params != null) {
            // Each value is fetched by key for both the log line and the property, so the map must
            // not change during the loop.
            for (String key : params.params.keySet()) {

                SDKLogger.d("TiktokEvent: set" + key + ":" + params.params.get(key));
                builder.addProperty(key, params.params.get(key));
            }
        }
        TikTokBusinessSdk.trackTTEvent(builder.build());
        SDKLogger.d("TiktokEvent: " + params.eventName + ":" + params.eventId + " track");
    }


    /**
     * Only eventToken survives into the TikTok event, as its name; the other AdParams fields are
     * not carried over. A null params or empty token sends nothing.
     */
    @Override
    public void trackEvent(AdParams adParams) {
        if (checkInitFail("trackEvent 事件上报")) {
            return;
        }
        if (adParams == null || TextUtils.isEmpty(adParams.eventToken)) {
            return;
        }
        BaseParams.TTParams params = new BaseParams.TTParams();
        params.eventName = adParams.eventToken;
        trackEvent(params);
    }

    @Override
    public void registerSuperProperties(PlatformConstants platformConstants, Map<String, String> map) {
        if (map == null) {
            return;
        }
        map.size();
    }

    @Override
    public void clearSuperProperties(PlatformConstants platformConstants) {

    }

    /**
     * Each typed track method here sends the caller's eventToken as the event name, so the method
     * chosen does not pick the TikTok event type.
     */
    @Override
    public void trackInstallApp(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdd2Card(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCompleteRegistration(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCompleteTutorial(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackUnlockAchievement(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackPayment(AdParams adParams) {

    }

    @Override
    public void trackAdClick(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdImpression(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAddPaymentInfo(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackContact(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackCustomizeProduct(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackDonate(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackFindLocation(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackInitiateCheckout(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackRate(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSchedule(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSearch(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSpendCredits(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackStartTrial(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSubmitApplication(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackSubscribe(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAchieveLevel(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackViewContent(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackAdd2WishList(AdParams adParams) {
        trackEvent(adParams);
    }

    @Override
    public void trackActivatedApp() {

    }

    /**
     * Also the key appInit uses to find this platform's entry in AdFunConfig.
     */
    @Override
    public PlatformConstants getPlatform() {
        return PlatformConstants.Tiktok;
    }

    @Override
    public void requestApi(ExpandData data, ExpandCallback callback) {

    }

    @Override
    public void init() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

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
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Passes the four values unchanged to the SDK once the init check passes; the check's message
     * includes all four.
     */
    @Override
    public void identify(String externalID, String externalUserName, String phoneNumber, String email) {
        if (checkInitFail("identify 识别:" + externalID + "--" + externalUserName + "--" + phoneNumber + "--" + email)) {
            return;
        }

        TikTokBusinessSdk.identify(externalID, externalUserName, phoneNumber, email);
    }

    /**
     * Forwards to the SDK's logout after the same init check used by identify.
     */
    @Override
    public void logout() {
        if (checkInitFail("logout 注销")) {
            return;
        }
        TikTokBusinessSdk.logout();
    }

    /**
     * Returns null because this platform exposes no extension API, so callers must handle null.
     */
    @Override
    public <I extends DynamicApi> I fundPlatformExt(PlatformConstants platformConstants) {
        return null;
    }


}
