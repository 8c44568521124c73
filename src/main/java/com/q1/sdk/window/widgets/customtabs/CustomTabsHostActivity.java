/*
 * Opens one Custom Tab for the request id and URL taken from its launch intent. It reports back
 * through complete() when the tab returns any result, when the input is missing, when the launch
 * throws, or when the activity finishes. complete() passes the id to CustomTabsManager.complete
 * and then finishes the host.
 */
package com.q1.sdk.window.widgets.customtabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * 承载一次 Custom Tabs 调用，并将浏览器关闭事件回传给业务层。
 */
public final class CustomTabsHostActivity extends ComponentActivity {
    /**
     * Registered as a field initializer so the launcher exists before the activity starts. Every
     * result, whatever its code, is treated as the tab closing.
     */
    private final ActivityResultLauncher<Intent> customTabLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> complete()
    );
    private long requestId;
    private boolean completed;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the recreation check so that a later complete() still reports the right id.
        // A value of 0 means the extra is missing, because the manager never issues 0.
        requestId = getIntent().getLongExtra(CustomTabsManager.EXTRA_REQUEST_ID, 0L);
        // After recreation the tab is already open, and its result reaches the launcher registered
        // again here. Launching now would open a second tab.
        if (savedInstanceState != null) {
            return;
        }
        String url = getIntent().getStringExtra(CustomTabsManager.EXTRA_URL);
        if (requestId == 0L || TextUtils.isEmpty(url)) {
            complete();
            return;
        }
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setData(Uri.parse(url));
        try {
            customTabLauncher.launch(customTabsIntent.intent);
        } catch (RuntimeException e) {
            complete();
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            // 处理系统把宿主 Activity 回收但没有触发 Activity Result 的场景，避免回调泄漏。
            complete();
        }
        super.onDestroy();
    }

    private void complete() {
        // Keeps the result callback and onDestroy from completing the same request twice.
        if (completed) {
            return;
        }
        completed = true;
        CustomTabsManager.complete(requestId);
        finish();
    }
}
