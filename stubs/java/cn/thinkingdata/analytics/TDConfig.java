/*
 * Stand-in for the ThinkingData Android SDK (cn.thinkingdata.analytics, not served by Maven Central);
 * see ThinkingAnalyticsSDK. Only the members the SDK calls.
 */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {

    final Context context;
    final String appId;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context, appId, serverUrl);
    }
}
