/*
 * Applies a delivered config: it caps fps, sets the stall period and frame count in
 * BlockChecker.BlockCheckConfig and adds event and parameter blacklists. It then parses custom
 * key-value parameters into report base data and MMKV storage; reading returns the config held by
 * the LogRepository instance.
 */
package com.q1.sdk.apm.config;

import android.text.TextUtils;

import com.q1.sdk.apm.block.BlockChecker;
import com.q1.sdk.apm.core.LogRepository;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.EventListManager;
import com.q1.sdk.apm.report.PropertiesManager;
import com.q1.sdk.apm.report.ReportDataManager;
import com.q1.sdk.apm.utils.MmkvUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalConfig {
    public static ConfigBean getConfigBean() {
        return LogRepository.getInstance().getLogConfig();
    }

    public static void setConfigBean(ConfigBean configBean) {
        if (configBean != null) {

            if (configBean.blockedFps > 5) {
                configBean.blockedFps = 5;
            }
            BlockChecker.BlockCheckConfig.setPeriod(configBean.blockedIntervalValue);
            // Uses the unclamped interval and the capped fps: 3000 ms at 5 fps gives 15 frames,
            // and 2500 ms at 3 fps gives 7.5, truncated to 7; setFrameCount raises 0 to 1. Only
            // BlockChecker instances created after this call pick the count up.
            int frame_count = (int) (configBean.blockedIntervalValue / 1000f * configBean.blockedFps);
            LogUtils.d(ApmTag.Q1_APM, "获取到配置：frameCount = " + frame_count + ", blockedIntervalValue: " + configBean.blockedIntervalValue + ", blockedFps: " + configBean.blockedFps);
            BlockChecker.BlockCheckConfig.setFrameCount(frame_count);

            if (configBean.reportBlackList != null) {
                for (int i = 0; i < configBean.reportBlackList.size(); i++) {
                    String event = configBean.reportBlackList.get(i);
                    EventListManager.getInstance().addToBlackList(event);
                }
            }
            if (configBean.paramsBlackList != null) {
                for (int i = 0; i < configBean.paramsBlackList.size(); i++) {
                    String key = configBean.paramsBlackList.get(i);
                    PropertiesManager.getInstance().addToBlackList(key);
                }
            }
            // Returning here skips only the custom parameters; the blacklists above are already
            // applied.
            if (TextUtils.isEmpty(configBean.customParams)) {
                LogUtils.w(ApmTag.Q1_APM, "GlobalConfig.customParams为空，跳过解析");
                return;
            }
            try {
                // Expects an array of objects with Key and Value, where optString gives an empty
                // string for a missing one; a parse error ends the loop, and entries stored before
                // it remain.
                JSONArray jsonArray = new JSONArray(configBean.customParams);
                int len = jsonArray.length();
                String key;
                String value;
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    key = jsonObject.optString("Key");
                    value = jsonObject.optString("Value");
                    ReportDataManager.getInstance().putBaseData(key, value);
                    MmkvUtils.getInstance().put(key, value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
