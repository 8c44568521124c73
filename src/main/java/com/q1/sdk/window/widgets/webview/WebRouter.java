/*
 * Routes a URL to a screen chosen by the JSON config in its sdkUrlConfigParams query parameter.
 * openWebView cuts that parameter off the URL, parses its value into a WebEntity and switches on
 * the open type: 1 goes to WebActivity, 3 to CustomTabsManager, and anything else to
 * H5WebViewActivity. A URL without the parameter, or with an empty value, goes to
 * H5WebViewActivity with default options. getSdkUrlConfigParams extracts the raw value from the
 * query.
 */
package com.q1.sdk.window.widgets.webview;

import android.app.Activity;
import android.text.TextUtils;

import com.q1.common.util.GsonUtils;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.utils.StringUtil;
import com.q1.sdk.window.callback.WebViewCallback;
import com.q1.sdk.window.widgets.customtabs.CustomTabsManager;

public  class WebRouter  extends Q1Object.Q1JsWebObject {

    public static WebRouter sInstance;
    public static final int OPEN_BROWSER_TYPE = 3; // 使用 Chrome Custom Tabs 打开。
    public static final int OPEN_H5URL_TYPE = 2;
    public static final int OPEN_LINK_TYPE = 1;

    /**
     * The unsynchronized check skips the lock once the instance exists, and the inner check keeps
     * two threads from both creating one.
     */
    public static WebRouter getInstance() {

        if (sInstance == null) {

            synchronized (WebRouter.class) {
                if (sInstance == null) {
                    sInstance = new WebRouter();
                }
            }
        }

        return sInstance;
    }


    /**
     * 打开中间Web页
     *
     * @param activity 上下文
     * @param url      Web打开的链接
     */
    public void openWebView(final Activity activity, String url, final WebViewCallback webViewCallback) {
        if(TextUtils.isEmpty(url)){
            SDKLogger.i("openWebView url为空");
            return;
        }
        if (!url.contains("sdkUrlConfigParams")) {
            H5WebViewActivity.launch(activity, url, webViewCallback);
            return;
        }
        int lastIndexOf = url.lastIndexOf("sdkUrlConfigParams");
        if (lastIndexOf == -1) {
            H5WebViewActivity.launch(activity, url, webViewCallback);
            return;
        }
        // Parsed from the full URL before it is trimmed below.
        String sdkUrlConfigParams = getSdkUrlConfigParams(url);
        // 重置为相对干净的 url
        int index = lastIndexOf - 1;
        try {
            url = url.substring(0, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SDKLogger.i("openWebView 的 configParams = " + sdkUrlConfigParams);
        SDKLogger.i("openWebView 的 url = " + url);
        if (TextUtils.isEmpty(sdkUrlConfigParams)) {
            H5WebViewActivity.launch(activity, url, webViewCallback);
            return;
        }
        WebEntity webEntity = GsonUtils.toBean(sdkUrlConfigParams, WebEntity.class);
        // If Gson yields null, a default WebEntity is used so the switch still runs on its default
        // values.
        if (webEntity == null) {
            webEntity = new WebEntity();
        }
        int openType = webEntity.getSdk_openType();
        // Any value other than 1, 2 or 3 takes the default branch, which opens the same H5 page as
        // type 2.
        switch (openType) {
            case OPEN_LINK_TYPE:
                WebActivity.launch(activity, url, webEntity.isSdk_closeable(), webEntity.isSdk_loadable(), webViewCallback);
                break;
            case OPEN_H5URL_TYPE:
                H5WebViewActivity.launch(activity, url, webEntity.isSdk_showTitle(), webEntity.getSdk_webType(), webViewCallback);
                break;
            case OPEN_BROWSER_TYPE:
                CustomTabsManager.launchUrl(activity, url, webViewCallback);
                break;
            default:
                H5WebViewActivity.launch(activity, url, webEntity.isSdk_showTitle(), webEntity.getSdk_webType(), webViewCallback);
                break;
        }
    }

    /**
     * 解析url 参数 获取 sdkUrlConfigParams 的 value 值（其值为 JSON 配置）
     */
    private String getSdkUrlConfigParams(String url) {
        // The query begins at the first '?'; without one there is nothing to parse.
        final int startIndex = url.indexOf('?');
        if (startIndex == -1) {
            SDKLogger.i("URL 中无查询参数" + url);
            return "";
        }
        // A URL ending in '?' has an empty query, so an empty value is returned.
        if (url.length() <= startIndex + 1) {
            SDKLogger.i("URL length 小于目标长度，或者? 后面没有拼接字符" + url);
            return "";
        }
        String paramsStr = StringUtil.substring(startIndex + 1, url);
        String[] params = paramsStr.split("&");
        String sdkUrlConfigParams = "";
        // Pairs without '=' are skipped. Only the first '=' splits a pair, so the value keeps any
        // later '='. The first pair whose key is exactly sdkUrlConfigParams wins, and its value is
        // returned without decoding. For example, sdkUrlConfigParams={"sdk_openType":3} yields
        // {"sdk_openType":3}.
        for (String param : params) {
            int separatorIndex = param.indexOf('=');
            if (separatorIndex == -1) {
                continue;
            }
            String key = param.substring(0, separatorIndex);
            String value = param.substring(separatorIndex + 1);
            if (TextUtils.equals("sdkUrlConfigParams", key)) {
                sdkUrlConfigParams = value;
                break;
            }
        }
        SDKLogger.i("sdkUrlConfigParams 的值：" + sdkUrlConfigParams);
        return sdkUrlConfigParams;
    }

}
