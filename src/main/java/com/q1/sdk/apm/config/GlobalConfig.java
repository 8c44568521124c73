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

    public static void setConfigBean(ConfigBean lc) {
        // A null config changes nothing.
        if (lc != null) {

            if (lc.blockedFps > 5) {
                lc.blockedFps = 5;
            }
            // frame_count uses the raw blockedIntervalValue, not the clamped period. 3000 ms at 5
            // fps gives 15, while 10000 ms gives 50 with period held at 5000. A result below 1
            // becomes 1.
            BlockChecker.BlockCheckConfig.setPeriod(lc.blockedIntervalValue);
            int frame_count = (int) (lc.blockedIntervalValue / 1000f * lc.blockedFps);
            LogUtils.d(ApmTag.Q1_APM, "获取到配置：frameCount = " + frame_count + ", blockedIntervalValue: " + lc.blockedIntervalValue + ", blockedFps: " + lc.blockedFps);
            BlockChecker.BlockCheckConfig.setFrameCount(frame_count);

            if (lc.reportBlackList != null) {
                for (int i = 0; i < lc.reportBlackList.size(); i++) {
                    String url = lc.reportBlackList.get(i);
                    EventListManager.getInstance().addToBlackList(url);
                }
            }
            if (lc.paramsBlackList != null) {
                for (int i = 0; i < lc.paramsBlackList.size(); i++) {
                    String url = lc.paramsBlackList.get(i);
                    PropertiesManager.getInstance().addToBlackList(url);
                }
            }
            // The blacklists above are already applied when this returns early.
            if (TextUtils.isEmpty(lc.customParams)) {
                LogUtils.w(ApmTag.Q1_APM, "GlobalConfig.customParams为空，跳过解析");
                return;
            }
            // Each entry's Key and Value go to both report base data and MMKV; missing fields
            // become empty strings. A parse error stops at the failing entry, and earlier entries
            // stay stored.
            try {
                JSONArray jsonArray = new JSONArray(lc.customParams);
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
