/*
 * Connects a Custom Tab launch to a WebViewCallback. launchUrl stores the callback in a static map
 * under a new id and starts CustomTabsHostActivity with that id and the URL. The host later calls
 * complete(id), which removes the entry and posts onClose to the main pool. Without a callback,
 * the tab opens directly and nothing is tracked.
 */
package com.q1.sdk.window.widgets.customtabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsIntent;

import com.q1.common.thread.wheel.ThreadPoolSchedulerDef;
import com.q1.common.thread.wheel.ThreadPoolType;
import com.q1.sdk.window.callback.WebViewCallback;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Custom Tabs 启动与关闭事件桥接。
 */
public final class CustomTabsManager {
    static final String EXTRA_REQUEST_ID = "q1_custom_tab_request_id";
    static final String EXTRA_URL = "q1_custom_tab_url";

    /**
     * incrementAndGet makes the first id 1, so the host can treat 0 as no request.
     */
    private static final AtomicLong NEXT_REQUEST_ID = new AtomicLong();
    /**
     * Entries live from launch until complete() runs or a failed start removes them.
     */
    private static final ConcurrentHashMap<Long, WebViewCallback> CALLBACKS = new ConcurrentHashMap<>();

    private CustomTabsManager() {
    }

    public static void launchUrl(Activity activity, String url, WebViewCallback callback) {
        if (TextUtils.isEmpty(url) || activity.isFinishing()) {
            return;
        }
        runOnMainThread(() -> {
            // Checked again inside the posted task because the activity may finish between the
            // first check and the task running.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (callback == null) {
                new CustomTabsIntent.Builder()
                        .build()
                        .launchUrl(activity, Uri.parse(url));
                return;
            }
            long requestId = NEXT_REQUEST_ID.incrementAndGet();
            CALLBACKS.put(requestId, callback);
            Intent intent = new Intent(activity, CustomTabsHostActivity.class)
                    .putExtra(EXTRA_REQUEST_ID, requestId)
                    .putExtra(EXTRA_URL, url);
            try {
                activity.startActivity(intent);
            } catch (RuntimeException e) {
                // Drops the entry so no callback is left that no host will complete. onClose is
                // not called in this case.
                CALLBACKS.remove(requestId);
                e.printStackTrace();
            }
        });
    }

    static void complete(long requestId) {
        // remove makes completion one-shot: a second complete for the same id finds null and does
        // nothing.
        WebViewCallback callback = CALLBACKS.remove(requestId);
        if (callback == null) {
            return;
        }
        runOnMainThread(callback::onClose);
    }

    private static void runOnMainThread(Runnable runnable) {
        ThreadPoolSchedulerDef.getInstance()
                .getPoolService()
                .threadPool(ThreadPoolType.MAIN)
                .run(runnable);
    }
}
