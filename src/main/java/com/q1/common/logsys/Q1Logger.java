/*
 * Logging entry point for events: a Builder collects action, params, ext and targets, logs them
 * under one tag, then passes them on unchanged to ReportApi for delivery. w is a plain Android
 * warning log that reports nothing.
 */
package com.q1.common.logsys;

import android.util.Log;

import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.logsys.entity.ReportFrom;
import com.q1.common.reporter.ReportApi;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.util.CommLogUtils;

import java.util.Map;

/**
 * 日志系统入口：打印事件并交给上报 SDK（ReportApi）发往各目标。
 */
public class Q1Logger {

    private static final String TAG = "Q1Logger";

    public static Builder builder(ReportFrom from, Q1Tag... tags) {
        return new Builder(from, tags);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static class Builder {
        private final ReportFrom from;
        private final Q1Tag tag;
        private String action;
        private Map<String, Object> params;
        private Map<String, Object> ext;
        private ReportTarget[] targets;

        /**
         * Only the first tag is kept, and Q1_REPORT is used when none is given; for example
         * builder(FROM_SDK, Q1_LOGIN, Q1_PAY) logs under Q1_LOGIN.
         */
        Builder(ReportFrom from, Q1Tag... tags) {
            this.from = from;
            this.tag = tags == null || tags.length == 0 ? Q1Tag.Q1_REPORT : tags[0];
        }

        public Builder action(String action) {
            this.action = action;
            return this;
        }

        public Builder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder ext(Map<String, Object> ext) {
            this.ext = ext;
            return this;
        }

        public Builder target(ReportTarget... targets) {
            this.targets = targets;
            return this;
        }

        /**
         * The log line uses the maps' toString and is written before ReportApi runs; fields that
         * were never set reach ReportApi as null.
         */
        public void track() {
            CommLogUtils.i(tag, "[" + from + "] " + action + " params=" + params + " ext=" + ext);
            ReportApi.action(action).params(params).ext(ext).target(targets).track();
        }
    }
}
