/*
 * Maps the reply of a log upload task query to a list of periods, each with an id, start and end
 * times and a download address.
 */
package com.q1.sdk.apm.bean;

import java.util.List;

/**
 * 日志回捞任务查询结果。
 */
public class QueryLogUploadTaskRsp {
    public List<Period> result;

    @Override
    public String toString() {
        // A null result list prints as "null".
        return "QueryLogUploadTaskRsp{result=" + result + "}";
    }

    /** 一个回捞时段；时间为秒或毫秒。 */
    public class Period {
        public long rid;
        public long startTime;
        public long endTime;
        public String downloadUrl;

        @Override
        public String toString() {
            return "Period{rid=" + rid + ", startTime=" + startTime + ", endTime=" + endTime
                    + ", downloadUrl='" + downloadUrl + "'}";
        }
    }
}
