/*
 * Opens a URL in a WebView inside its own activity: launch packs the URL and two flags into the
 * Intent, onCreate reads them to show or hide the close button and the loading view, and
 * onBackPressed steps back through the page history before leaving.
 */
package com.q1.sdk.window.widgets.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.q1.sdk.window.R;

/**
 * A web page inside the SDK: closeable shows the close button (and lets back close it), loadable
 * shows a loading indicator until the page has loaded.
 */
public class WebActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_CLOSEABLE = "closeable";
    private static final String EXTRA_LOADABLE = "loadable";

    private WebView webView;
    private boolean closeable;

    public static void launch(Activity activity, String url, boolean closeable, boolean loadable) {
        activity.startActivity(new Intent(activity, WebActivity.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_CLOSEABLE, closeable)
                .putExtra(EXTRA_LOADABLE, loadable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.q1_sdk_activity_web);
        // An Intent without the flag counts as closeable, while a missing loadable flag hides the
        // loading view.
        closeable = getIntent().getBooleanExtra(EXTRA_CLOSEABLE, true);
        View close = findViewById(R.id.iv_close);
        close.setVisibility(closeable ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> finish());
        View loading = findViewById(R.id.view_loading);
        loading.setVisibility(getIntent().getBooleanExtra(EXTRA_LOADABLE, false) ? View.VISIBLE : View.GONE);
        webView = (WebView) findViewById(R.id.web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // The loading view is hidden when a page finishes loading and is not shown again for later
        // navigations.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Back goes through the web history first; once no history is left, a page that is not
        // closeable ignores back, so only finishing the activity in code or a closeable page can
        // end it.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (closeable) {
            super.onBackPressed();
        }
    }
}
