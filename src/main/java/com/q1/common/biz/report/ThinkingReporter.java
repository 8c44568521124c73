/*
 * Sets up one ThinkingData SDK instance per report target and keeps it in a static map so a
 * target's reporter can be found again later. init runs a fixed order: the delegate's init, a
 * TDConfig built from the project's appId, the delegate's own changes to that config, creation of
 * the SDK, the static and dynamic super properties, the delegate's two post-init hooks, and
 * finally the delegate's init event. The reporter is stored only after all of that, so get returns
 * null for a target until its init has finished.
 */
package com.q1.common.biz.report;

import android.content.Context;

import com.q1.common.biz.report.entity.InitConfig;
import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.biz.report.interf.IThinkingDelegate;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.thinkingdata.analytics.TDConfig;
import cn.thinkingdata.analytics.ThinkingAnalyticsSDK;

/**
 * One ThinkingData instance per report target. The delegate supplies the static super properties
 * (set at init) and the dynamic ones (read for every event) and gets the SDK once it is up.
 */
public class ThinkingReporter {

    /** ThinkingData receiver; the analytics SDK sends there itself */
    private static final String SERVER_URL = "https://ta-receiver.vendor.example";
    /**
     * A concurrent map lets init and get run on different threads; a second init for the same
     * target replaces the stored reporter.
     */
    private static final Map<ReportTarget, ThinkingReporter> INSTANCES = new ConcurrentHashMap<>();

    private final IThinkingDelegate delegate;
    private final ThinkingAnalyticsSDK sdk;

    private ThinkingReporter(IThinkingDelegate delegate, ThinkingAnalyticsSDK sdk) {
        this.delegate = delegate;
        this.sdk = sdk;
    }

    public static ThinkingReporter init(Context context, InitConfig config, final IThinkingDelegate delegate,
                                        ReportTarget target) {
        // The delegate gets its context, config and target before anything reads its properties or
        // calls its hooks.
        delegate.init(context, config, target);
        TDConfig tdConfig = TDConfig.getInstance(context, config.appId, SERVER_URL);
        delegate.customTDConfig(tdConfig);
        ThinkingAnalyticsSDK sdk = ThinkingAnalyticsSDK.sharedInstance(tdConfig);
        sdk.setSuperProperties(toJson(delegate.getAppStaticProperties()));
        // The SDK asks this tracker on each tracked event, so the delegate's dynamic properties
        // are converted afresh every time.
        sdk.setDynamicSuperPropertiesTracker(new ThinkingAnalyticsSDK.DynamicSuperPropertiesTracker() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                return toJson(delegate.getDynamicProperties());
            }
        });
        delegate.onInitSuc(sdk);
        delegate.thinkingSDKCustomConfig();
        sdk.track(delegate.getInitSucEvent());
        ThinkingReporter reporter = new ThinkingReporter(delegate, sdk);
        INSTANCES.put(target, reporter);
        CommLogUtils.i(Q1Tag.Q1_REPORT, "数数SDK初始化完成, target=" + target + ", appId=" + config.appId);
        return reporter;
    }

    /** @return the instance of that target, or null before its init */
    public static ThinkingReporter get(ReportTarget target) {
        return INSTANCES.get(target);
    }

    public void track(String eventName, JSONObject properties) {
        sdk.track(eventName, properties);
    }

    public void login(String accountId) {
        sdk.login(accountId);
        delegate.login(accountId);
    }

    /**
     * Round-trips the bean through Gson so its field names become the JSON keys; if the Gson
     * output does not parse as a JSON object, an empty object is returned, so the SDK still gets a
     * non-null value.
     */
    private static JSONObject toJson(Object properties) {
        try {
            return new JSONObject(GsonUtils.toJson(properties));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
