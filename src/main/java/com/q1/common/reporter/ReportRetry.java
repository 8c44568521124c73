/*
 * Sends reports to the server synchronously and handles the case where no answer arrives. report
 * posts the same JSON bytes up to 1 + retryCount times with a pause between tries, stops at the
 * first answer of any kind, and otherwise stores url and body in the offline database.
 * enqueueDBEvents later resends the stored rows on the dispatcher's pool and deletes those that
 * got an answer, while retryInitBeforeRequests replays requests queued before the SDK was set up.
 * The config is read from ReportRepository on each call.
 */
package com.q1.common.reporter;

import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.reporter.core.ReportCall;
import com.q1.common.reporter.core.ReportDispatcher;
import com.q1.common.reporter.db.DatabaseAdapter;
import com.q1.common.reporter.entity.EventDBEntity;
import com.q1.common.reporter.entity.ReportConfig;
import com.q1.common.reporter.entity.ReportEntity;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.util.CommLogUtils;
import com.q1.common.util.GsonUtils;
import com.q1.common.util.OkHttpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 冰川上报的发送：POST JSON，没有应答时按配置重试，仍失败则存入离线缓存，下次初始化时补报。
 * 服务器有应答（无论 code）即视为送达，不再重试或缓存。
 */
public class ReportRetry {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final ReportRetry INSTANCE = new ReportRetry();

    public static ReportRetry getInstance() {
        return INSTANCE;
    }

    /**
     * 同步上报，在上报线程调用
     */
    public ReportEntity report(String url, HashMap<String, Object> params) {
        // Params are serialized once, so every attempt and any cached copy carry the same bytes.
        byte[] data = GsonUtils.toJson(params).getBytes(StandardCharsets.UTF_8);
        ReportConfig config = ReportRepository.getInstance().getConfig();
        // A negative retry count counts as zero. For example, isRetry true with retryCount 2 gives
        // 3 attempts, and isRetry false gives 1.
        int attempts = 1 + (config.isRetry() ? Math.max(config.getRetryCount(), 0) : 0);
        for (int i = 0; i < attempts; i++) {
            // Sleeps only between attempts, never before the first; 3 attempts at 1000 ms wait
            // 2000 ms in total.
            if (i > 0) {
                try {
                    Thread.sleep(config.getRetryIntervalMillis());
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying; the body is still cached
                    // below.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            ReportEntity entity = post(url, data);
            if (entity != null) {
                return entity;
            }
        }
        // Reached only when no attempt got any answer; the -1 entity tells the caller whether the
        // row was stored.
        boolean cached = DatabaseAdapter.getInstance().insert(url, data);
        return new ReportEntity(-1, cached ? "网络不可用, 已存入离线缓存" : "网络不可用, 缓存失败");
    }

    /**
     * 在上报线程补报离线缓存中的事件，送达的删除
     */
    public void enqueueDBEvents() {
        // Runs on the report pool, so the database read and the posts happen off the caller's
        // thread.
        ReportDispatcher.getInstance().executorService().execute(new Runnable() {
            @Override
            public void run() {
                List<EventDBEntity> events = DatabaseAdapter.getInstance().queryHistoryList();
                int sent = 0;
                for (EventDBEntity event : events) {
                    // Rows that get no answer stay for the next call, while an answer with a
                    // failing code still deletes the row.
                    if (post(event.getUrl(), event.getData()) != null) {
                        DatabaseAdapter.getInstance().delete(event.getId());
                        sent++;
                    }
                }
                CommLogUtils.i(Q1Tag.Q1_REPORT, "补报离线缓存: " + sent + "/" + events.size());
            }
        });
    }

    /**
     * 上报初始化前缓存的请求
     */
    public void retryInitBeforeRequests() {
        Queue<ReportRequest> requests = ReportRepository.getInstance().getInitBeforeSdkReport();
        CommLogUtils.i(Q1Tag.Q1_REPORT, "上报初始化前缓存的请求: " + requests.size());
        ReportRequest request;
        // poll removes each request as it is taken, so each early request is tracked once.
        while ((request = requests.poll()) != null) {
            new ReportCall(request).track();
        }
    }

    /**
     * @return 服务器的应答，没有应答（网络错误）时为 null
     */
    private ReportEntity post(String url, byte[] data) {
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, data)).build();
        // try-with-resources closes the response on every path.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // When toBean yields null, the answer still counts as delivered: the HTTP code and
            // body are packed into a -1 entity.
            ReportEntity entity = GsonUtils.toBean(body, ReportEntity.class);
            return entity != null ? entity : new ReportEntity(-1, "HTTP " + response.code() + " " + body);
        } catch (IOException e) {
            CommLogUtils.e(Q1Tag.Q1_REPORT, "上报请求失败: " + url + ", " + e);
            return null;
        }
    }
}
