/*
 * Holds a task-query response: an error code, a message and a list of Period entries. A Period
 * with a non-zero batchId is a performance task, one with batchId 0 and a non-zero rid is a log
 * task, and one with both 0 is neither.
 */
package com.q1.sdk.apm.bean;

import java.util.List;

public class PerfTaskRsp {

    public int errorCode;
    public String message;
    public List<Period> result;

    @Override
    public String toString() {
        return "PerfTaskRsp{" +
                "errorCode=" + errorCode +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }

    public static class Period {
        public int effectMode;

        //batchId 不为0，则是性能任务
        public long batchId;
        public String collectContent;
        public int collectDuration;//采样时长

        public String downloadUrl;
        public long expireTime;
        public int sampleInterval;
        public long rid;

        public long startTime;
        public long endTime;

        public boolean isPerfTask() {
            return batchId != 0;
        }

        public boolean isLogTask() {
            return batchId == 0 && rid != 0;
        }

        public QueryLogUploadTaskRsp.Period toLogPeriod() {
            QueryLogUploadTaskRsp rsp = new QueryLogUploadTaskRsp();
            // QueryLogUploadTaskRsp.Period is an inner class, so a throwaway response instance is
            // created only to serve as its enclosing object; only rid, the two times and the URL
            // are copied.
            QueryLogUploadTaskRsp.Period period = rsp.new Period();
            period.rid = this.rid;
            period.startTime = this.startTime;
            period.endTime = this.endTime;
            period.downloadUrl = this.downloadUrl;
            return period;
        }
    }
}
