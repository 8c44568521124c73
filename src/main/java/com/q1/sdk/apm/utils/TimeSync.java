/*
 * Keeps one offset between the server and local clocks, set asynchronously by a single HTTP
 * request. Until the answer arrives, or if the request fails, the offset stays 0 and plain local
 * time is returned.
 */
package com.q1.sdk.apm.utils;

import com.q1.common.Q1ContextWrapper;
import com.q1.common.net.callback.BaseResponseCallback;
import com.q1.common.util.HttpUtils;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.network.Router;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 与服务器对时的时钟：首次取时间时向 Router.Cmd.MSyncTime 请求一次服务器时间，之后返回本机时间加偏差。
 */
public class TimeSync {

    /**
     * Flips only once: the compare-and-set lets a single caller ever start the sync, so a failed
     * request is not repeated.
     */
    private static final AtomicBoolean requested = new AtomicBoolean();
    private static volatile long offset;

    /** 对时接口的应答：result 为服务器毫秒时间。 */
    static class SyncRsp {
        int errorCode;
        long result;
    }

    public static long currentTimeMillis() {
        // The context check puts the request off until the app context exists, without using up
        // the one attempt.
        if (Q1ContextWrapper.getContext() != null && requested.compareAndSet(false, true)) {
            sync();
        }
        return System.currentTimeMillis() + offset;
    }

    private static void sync() {
        final long sent = System.currentTimeMillis();
        HttpUtils.get(Router.makeUrl(Router.Cmd.MSyncTime), null, new BaseResponseCallback<SyncRsp>() {
            @Override
            public void onSuccess(SyncRsp rsp) {
                if (rsp != null && rsp.errorCode == 0 && rsp.result > 0) {
                    // The offset is the server time minus the midpoint of send and receive, on the
                    // assumption that latency is the same both ways. For example, sent at 1000,
                    // received at 1200 and a server time of 5000 gives 5000 - 1100 = 3900.
                    offset = rsp.result - (sent + System.currentTimeMillis()) / 2;
                    LogUtils.d(ApmTag.Q1_APM_HTTP, "TimeSync offset=" + offset);
                }
            }

            @Override
            public void onFailure(int code, Throwable e) {
                LogUtils.w(ApmTag.Q1_APM_HTTP, "TimeSync failed: " + (e == null ? code : e.getMessage()));
            }
        });
    }
}
