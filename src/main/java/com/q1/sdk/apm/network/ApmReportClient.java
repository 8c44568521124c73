/*
 * Sends a signed JSON POST for an APM command and reports the outcome through ReportCallback,
 * retrying on failure. post schedules work on one lazily created HandlerThread. Each scheduled run
 * first checks connectivity; while offline it reschedules itself every 10 s, counting these polls
 * separately from HTTP attempts. Once online, doPost builds the common query params, signs them
 * together with the body and enqueues the request on the shared OkHttp client. IO failures and
 * non-2xx responses go to retryPostOnNetError, which backs off 5 s, 10 s and then 60 s, and gives
 * up after four requests.
 */
package com.q1.sdk.apm.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.q1.common.Q1ContextWrapper;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.report.Properties;
import com.q1.common.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Apm 上报通道 —— 基于 OkHttp + 签名参数（HttpHelper.putSignParams）的 JSON POST，
 * 带网络错误重试与离线轮询。
 */
public class ApmReportClient {

    /**
     * Callbacks arrive on different threads. The offline timeout and the network_unavailable
     * notice come from the retry HandlerThread. Response outcomes, exhausted retries and
     * network_error notices come from OkHttp's callback thread.
     */
    public interface ReportCallback {
        /**
         * 传输终态 —— HTTP 层成功 / 重试耗尽 / 离线等待超限。
         * success=true 表示 HTTP 收到 2xx 且（无业务码列表 或 业务码 in acceptCodes）。
         */
        void onDone(boolean success);

        /**
         * 业务终态 —— HTTP 2xx 后的 errorCode 校验结果，带 errorCode/message 透传。
         * 默认实现转发到 onDone(success)；需要业务码的调用方 override 本方法。
         */
        default void onBusinessDone(boolean businessSuccess, int errorCode, String message) {
            // A caller that does not override this method sees a business-code rejection simply as
            // onDone(false), with errorCode and message lost.
            onDone(businessSuccess);
        }

        /**
         * 重试/等待事件 —— 每次发起下一轮重试或进入离线等待前触发。
         *
         * @param reason          "network_error" | "network_unavailable"
         * @param remainingCount  剩余可发起的次数
         * @param intervalSec     下一轮距离触发间隔（秒）
         * @param isHttpLayer     true=HTTP 层重试 / false=网络离线轮询
         */
        default void onRetrying(String reason, int remainingCount, long intervalSec, boolean isHttpLayer) {
        }
    }

    // 网络错误：5s / 10s / 60s 三次 → 耗尽（最多 4 次发起）
    private static final long[] ATTEMPT_DELAYS_MS = {5_000L, 10_000L, 60_000L};
    /**
     * Counts HTTP requests: the first request plus three retries. Each retry's delay is picked
     * from ATTEMPT_DELAYS_MS by attemptsDone, which runs 0 to 2.
     */
    private static final int MAX_ATTEMPTS = 4;

    // 离线等待：10s 轮询网络恢复，不影响 HTTP 层配额；最多等 30min 放弃
    private static final long OFFLINE_POLL_MS = 10_000L;
    /**
     * The 180th offline check gives up. The first check runs after the scheduling delay, and the
     * remaining 179 are 10 s apart, so the wait lasts roughly 30 minutes.
     */
    private static final int MAX_OFFLINE_POLLS = 180;

    /**
     * Created once and never quit. Every delayed step of every report shares its single thread, so
     * checks run one at a time.
     */
    private static Handler sRetryHandler;

    /**
     * Synchronized so that two first callers racing here cannot start two threads.
     */
    private static synchronized Handler retryHandler() {
        if (sRetryHandler == null) {
            HandlerThread thread = new HandlerThread("apm-report-api");
            thread.start();
            sRetryHandler = new Handler(thread.getLooper());
        }
        return sRetryHandler;
    }

    /**
     * 上报入口。
     *
     * @param cmd         Router.Cmd 路由
     * @param body        POST JSON body + 参与签名的业务字段
     * @param acceptCodes 业务码接受白名单；null 或空数组 = HTTP 2xx 即视为成功
     * @param what        日志前缀
     * @param taskId      日志中输出的 taskId
     * @param callback    终态回调
     */
    public static void post(Router.Cmd cmd,
                            Map<String, Object> body,
                            int[] acceptCodes,
                            String what,
                            String taskId,
                            ReportCallback callback) {
        // Starts with zero attempts, zero polls and no delay. The call still returns immediately;
        // the first check runs on the handler thread.
        postWithRetry(cmd, body, acceptCodes, what, taskId, callback, 0, 0, 0L);
    }

    /**
     * 内部递归：
     * - attemptsDone：已经发过几次 HTTP 请求（网络错误计数）
     * - offlinePolls：已经轮询过几次网络（离线等待计数，与 attemptsDone 独立）
     * - delayMs：本次 post 延迟（前置网络不可用时用 OFFLINE_POLL_MS）
     */
    private static void postWithRetry(Router.Cmd cmd,
                                      Map<String, Object> body,
                                      int[] acceptCodes,
                                      String what,
                                      String taskId,
                                      ReportCallback cb,
                                      int attemptsDone,
                                      int offlinePolls,
                                      long delayMs) {
        // Each step is a newly posted Runnable rather than a loop, so waiting never blocks the
        // handler thread. The "recursion" goes through scheduling, not the call stack.
        retryHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 发请求前先过网络检查；不可用 → 走离线轮询分支，不计入 HTTP 配额
                if (!isNetworkAvailable()) {
                    // Uses offlinePolls + 1 so that the check being made now counts. With
                    // offlinePolls 179 this gives 180 >= 180, and the report ends with
                    // onDone(false).
                    if (offlinePolls + 1 >= MAX_OFFLINE_POLLS) {
                        LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Apm " + what + " 离线等待超限, taskId=" + taskId);
                        if (cb != null) cb.onDone(false);
                        return;
                    }
                    // 仅首次进入离线时通知，后续轮询不重复通知
                    if (cb != null && offlinePolls == 0) {
                        // The remaining count is computed from attemptsDone. With attemptsDone 0
                        // it reports 3.
                        cb.onRetrying("network_unavailable", MAX_ATTEMPTS - 1 - attemptsDone,
                                OFFLINE_POLL_MS / 1000L, false);
                    }
                    // attemptsDone passes through unchanged, so time spent offline never uses up
                    // HTTP attempts.
                    postWithRetry(cmd, body, acceptCodes, what, taskId, cb, attemptsDone, offlinePolls + 1, OFFLINE_POLL_MS);
                    return;
                }
                doPost(cmd, body, acceptCodes, what, taskId, cb, attemptsDone);
            }
        }, delayMs);
    }

    private static void doPost(Router.Cmd cmd,
                               Map<String, Object> body,
                               int[] acceptCodes,
                               String what,
                               String taskId,
                               ReportCallback cb,
                               int attemptsDone) {
        // Rebuilt for every attempt, so the timestamp and signature are fresh on each retry.
        Map<String, Object> commonParams = commonQueryParams();

        // 合签：commonParams 必字段 + body 业务字段一起喂给 HttpHelper.putSignParams
        HttpHelper.putSignParams(commonParams, body);

        // commonParams, as left after signing, become the query string. The body travels
        // separately as JSON.
        String url = wrapperUrl(cmd, commonParams);
        String json = GsonUtils.toJson(body);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .method("POST", requestBody)
                .addHeader("Content-Type", "application/json")
                .build();

        // enqueue returns at once. The outcome is handled on OkHttp's callback thread, and any
        // retry is scheduled back onto the handler thread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Apm " + what + " onFailure, taskId=" + taskId + ", "
                        + (e == null ? "" : e.getMessage()));
                retryPostOnNetError(cmd, body, acceptCodes, what, taskId, cb, attemptsDone);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();
                // The body is read fully into a string for logging and parsing; an absent body
                // becomes "".
                String resp = response.body() != null ? response.body().string() : "";
                LogUtils.d(ApmTag.Q1_APM_UPLOAD, "Apm " + what + " onResponse, taskId=" + taskId
                        + ", code=" + code + ", resp=" + resp);

                if (code >= 200 && code < 300) {
                    // 未传 acceptCodes → 纯 HTTP 2xx 视为成功，不校验业务码
                    if (acceptCodes == null || acceptCodes.length == 0) {
                        if (cb != null) cb.onDone(true);
                        return;
                    }
                    // If resp is not JSON or has no errorCode, the code stays -1. The response
                    // then counts as accepted only when -1 is in acceptCodes.
                    int errorCode = -1;
                    String message = "";
                    try {
                        JSONObject json = new JSONObject(resp);
                        errorCode = json.optInt("errorCode", -1);
                        message = json.optString("message", "");
                    } catch (Exception ignored) {
                    }
                    boolean hit = false;
                    // Linear scan for an exact match. For example, acceptCodes {0, 200} with
                    // errorCode 200 is a hit.
                    for (int accept : acceptCodes) {
                        if (accept == errorCode) {
                            hit = true;
                            break;
                        }
                    }
                    if (!hit) {
                        LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Apm " + what + " 业务码拒绝, taskId=" + taskId
                                + ", errorCode=" + errorCode);
                    }
                    // A business rejection is final; it is never retried.
                    if (cb != null) cb.onBusinessDone(hit, errorCode, message);
                } else {
                    // Every non-2xx status, including 4xx, is retried the same way as a transport
                    // failure.
                    retryPostOnNetError(cmd, body, acceptCodes, what, taskId, cb, attemptsDone);
                }
            }
        });
    }

    /**
     * 网络错误及非 2xx 响应统一走这里：计数 +1 / 5s-10s-60s 延迟后重试。
     */
    private static void retryPostOnNetError(Router.Cmd cmd,
                                            Map<String, Object> body,
                                            int[] acceptCodes,
                                            String what,
                                            String taskId,
                                            ReportCallback cb,
                                            int attemptsDone) {
        // next counts requests made so far, including the one that just failed. Failures at
        // attemptsDone 0, 1 and 2 back off 5 s, 10 s and 60 s, reporting 3, 2 and 1 remaining. The
        // fourth failure (next 4) ends with onDone(false).
        int next = attemptsDone + 1;
        if (next >= MAX_ATTEMPTS) {
            LogUtils.e(ApmTag.Q1_APM_UPLOAD, "Apm " + what + " 重试耗尽, taskId=" + taskId);
            if (cb != null) cb.onDone(false);
            return;
        }
        long backoff = ATTEMPT_DELAYS_MS[attemptsDone];
        // next 是已完成的 HTTP 轮数，remaining = MAX_ATTEMPTS - next
        if (cb != null) {
            cb.onRetrying("network_error", MAX_ATTEMPTS - next, backoff / 1000L, true);
        }
        // offlinePolls restarts at 0. A later offline spell gets a full 30-minute allowance and
        // sends a fresh network_unavailable notice.
        postWithRetry(cmd, body, acceptCodes, what, taskId, cb, next, 0, backoff);
    }

    /**
     * Properties must hold pid as an Integer, because the cast unboxes it. timestamp is the device
     * wall clock in milliseconds.
     */
    private static Map<String, Object> commonQueryParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("AppId", String.valueOf(Properties.getParam("appid")));
        map.put("Pid", (int) Properties.getParam("pid"));
        map.put("ClientType", 2);
        String uuid = paramStr("uuid");
        map.put("Uuid", TextUtils.isEmpty(uuid) ? "" : uuid);
        map.put("EncryptFlag", 4);
        map.put("timestamp", System.currentTimeMillis());
        return map;
    }

    /**
     * A missing value becomes "", and any other value becomes its toString.
     */
    public static String paramStr(String key) {
        Object v = Properties.getParam(key);
        return v == null ? "" : v.toString();
    }

    /**
     * The "?" is appended even when commonParams is null.
     */
    private static String wrapperUrl(Router.Cmd cmd, Map<String, Object> commonParams) {
        String baseUrl = Router.makeUrl(cmd);
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl).append("?");
        if (commonParams != null) {
            sb.append(StringUtil.convertMap2String(commonParams));
        }
        return sb.toString();
    }

    /**
     * Answers true whenever availability cannot be determined (no context, no ConnectivityManager,
     * or any throwable). The request is then attempted, and a failure takes the HTTP retry path
     * instead of offline polling.
     */
    private static boolean isNetworkAvailable() {
        try {
            Context ctx = Q1ContextWrapper.getContext();
            if (ctx == null) return true; // 无法判断时视为可用
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return true;
            @SuppressWarnings("deprecation")
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable t) {
            return true;
        }
    }
}
