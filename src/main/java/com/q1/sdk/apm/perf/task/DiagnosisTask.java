/*
 * Holds one diagnosis task built from a server PerfTaskRsp.Period. parse validates the period and
 * clamps its numbers, normalizeCollectContent rewrites the comma-separated content list, and the
 * collect methods later test that list item by item. parse rejects a period by returning null,
 * while fromJson never returns null and signals empty or unreadable input with a default task
 * whose batchId is 0.
 */
package com.q1.sdk.apm.perf.task;

import android.text.TextUtils;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.apm.bean.PerfTaskRsp;

/**
 * 动态诊断任务。
 *
 * <p>该类同时承载服务端下发的任务元信息，字段名保持 JSON 可直接序列化的形态。
 */
public class DiagnosisTask {
    /**
     * Upper bounds applied by parse: a sampleInterval of 25 becomes 10 and a collectDuration of
     * 600 becomes 300, while zero or negative values take the defaults below.
     */
    private static final int MAX_SAMPLE_INTERVAL = 10;
    private static final int DEFAULT_COLLECT_DURATION = 300;
    private static final int MAX_COLLECT_DURATION = 300;

    private static final String DEFAULT_COLLECT_CONTENT = "1,2,3";
    private static final int DEFAULT_SAMPLE_INTERVAL = 1;

    // 由服务端 PerfTaskRsp.Period.batchId 下发。
    public long batchId;
    // 仅接受 1 或 2。
    public int effectMode;
    /**
     * These defaults stay on a task that fromJson creates from empty or unreadable input; parse
     * replaces all three.
     */
    public String collectContent = DEFAULT_COLLECT_CONTENT;
    public int sampleInterval = DEFAULT_SAMPLE_INTERVAL;
    public int collectDuration = DEFAULT_COLLECT_DURATION;
    // 服务端返回的过期时间。
    public long expireTime;

    // 用户与角色信息。
    public String userId;
    public String roleId;

    /**
     * Decimal text of batchId, so batch 42 yields "42" and a default task yields "0".
     */
    public String taskId() {
        return String.valueOf(batchId);
    }

    public boolean collectPerformance() {
        return containsItem(collectContent, "1");
    }

    public boolean collectSdkLog() {
        return containsItem(collectContent, "2");
    }

    public boolean collectConsoleLog() {
        return containsItem(collectContent, "3");
    }

    /**
     * Splits on commas and trims each piece before comparing, so "1, 3" contains "3"; empty or
     * null content contains nothing.
     */
    private static boolean containsItem(String content, String item) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        String[] items = content.split(",");
        for (String value : items) {
            if (item.equals(value.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将服务端下发的周期配置转换为诊断任务，配置不合法时返回 null。
     */
    public static DiagnosisTask parse(PerfTaskRsp.Period period) {
        if (period == null) {
            return null;
        }
        if (period.batchId <= 0L) {
            return null;
        }
        if (period.effectMode != 1 && period.effectMode != 2) {
            return null;
        }
        if (period.expireTime <= 0L) {
            return null;
        }
        DiagnosisTask task = new DiagnosisTask();
        task.batchId = period.batchId;
        task.effectMode = period.effectMode;
        // Content is checked after the numeric fields, and a null result discards the half-built
        // task; parse never sets userId or roleId, so they stay null.
        String content = normalizeCollectContent(period.collectContent);
        if (content == null) {
            return null;
        }
        task.collectContent = content;
        task.sampleInterval = period.sampleInterval > 0
                ? Math.min(period.sampleInterval, MAX_SAMPLE_INTERVAL) : DEFAULT_SAMPLE_INTERVAL;
        task.collectDuration = period.collectDuration > 0
                ? Math.min(period.collectDuration, MAX_COLLECT_DURATION) : DEFAULT_COLLECT_DURATION;
        task.expireTime = period.expireTime;
        return task;
    }

    /**
     * 规范化采集内容：必须包含 "1"，只允许 1/2/3，输出按固定顺序排列；不合法时返回 null。
     */
    private static String normalizeCollectContent(String content) {
        // A missing list means collect everything, "1,2,3", rather than rejection.
        if (TextUtils.isEmpty(content)) {
            return DEFAULT_COLLECT_CONTENT;
        }
        // String.split drops trailing empty pieces, so "1,2," reads as 1 and 2, but an inner empty
        // piece as in "1,,2" becomes "" and rejects the whole list.
        String[] items = content.split(",");
        boolean hasPerformance = false;
        boolean hasSdkLog = false;
        boolean hasConsoleLog = false;
        for (String item : items) {
            String value;
            if (item == null) {
                value = "";
            } else {
                value = item.trim();
            }
            if ("1".equals(value)) {
                hasPerformance = true;
            } else if ("2".equals(value)) {
                hasSdkLog = true;
            } else {
                if (!"3".equals(value)) {
                    return null;
                }
                hasConsoleLog = true;
            }
        }
        // Performance collection is required: "2,3" returns null even though both items are valid.
        if (!hasPerformance) {
            return null;
        }
        // Output order is fixed and duplicates collapse, so " 3,1,1" becomes "1,3".
        StringBuilder builder = new StringBuilder("1");
        if (hasSdkLog) {
            builder.append(",2");
        }
        if (hasConsoleLog) {
            builder.append(",3");
        }
        return builder.toString();
    }

    public String toJson() {
        return GsonUtils.toJson(this);
    }

    /**
     * Empty input, a thrown exception or a null parse result each give a fresh task with batchId 0
     * and the default content, interval and duration.
     */
    public static DiagnosisTask fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return new DiagnosisTask();
        }
        try {
            DiagnosisTask task = GsonUtils.toBean(json, DiagnosisTask.class);
            if (task != null) {
                return task;
            }
            return new DiagnosisTask();
        } catch (Exception e) {
            return new DiagnosisTask();
        }
    }

    @Override
    public String toString() {
        return "DiagnosisTask{batchId=" + batchId + ", effectMode=" + effectMode + ", collectContent='" + collectContent
                + "', sampleInterval=" + sampleInterval + ", collectDuration=" + collectDuration + ", expireTime="
                + expireTime + ", userId='" + userId + "', roleId='" + roleId + "'}";
    }
}
