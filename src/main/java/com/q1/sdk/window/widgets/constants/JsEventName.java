package com.q1.sdk.window.widgets.constants;

/**
 * Event name strings. Fields of an interface are implicitly public static final, so these
 * compile-time constants are inlined into callers, and changing a value takes effect only where
 * callers are recompiled.
 */
public interface JsEventName {
    /**
     * 关闭JS事件
     */
    String CLOSE = "close";
    /**
     * 提交
     */
    String SUBMIT = "submit";
    /**
     * 分享
     */
    String THIRD_SHARE = "thirdShare";
    /**
     * FB 分享拼接
     */
    String FB_SHARE_URL = "FBShareUrl";
    /**
     * 保存图片
     */
    String SAVE_IMAGE = "saveImage";
    /**
     * 报告事件拼接
     */
    String REPORT = "report";
    /**
     * 打开浏览器
     */
    String OPEN_BROWSER = "openBrowser";
    /**
     * 打开导航应用
     */
    String OPEN_NAVIAPP = "openNaviApp";
    /**
     * 显示 SDK 的相关 key 信息
     */
    String SHOW_SDK_KEY_INFO = "showSdkKeyInfo";
    /**
     * 检测 SDK 的相关 API 信息
     */
    String CHECK_SDK_API_INFO = "checkSdkApiInfo";
    /**
     * 检测 SDK 的第三方相关信息
     */
    String CHECK_SDK_THIRD_INFO = "checkSdkThirdInfo";
    /**
     * 检测 SDK 的相关权限
     */
    String CHECK_SDK_PERMISSION_INFO = "checkSdkPermissionInfo";
    /**
     * 检测 SDK 的相关环境
     */
    String CHECK_SDK_ENVIRONM_INFO = "checkSdkEnvironmInfo";
    /**
     * 检测 SDK 的本地存储的相关信息
     */
    String CHECK_SDK_LOCAL_INFO = "checkSdkLocalInfo";
}
