package com.q1.sdk.business.autotest;

import android.app.Activity;

import com.q1.sdk.common.callback.ImageSaveCallback;
import com.q1.sdk.common.utils.ImageSaveShareUtils;

/**
 * SDK 分享、保存API
 */
public class SDKOpenOtherApi {

    /**
     * 保存图片到指定的接口
     *
     * @param activity      Activity
     * @param bitmapPath    图片地址
     * @param fileName      保存图片名称
     * @param isNeedMd5Name 现否需要MD5算法进行保存
     * @param isDeleteCache 现否删除
     * @param callback      图片保存状态回调
     */
    public static void saveImageToAlbum(Activity activity, String bitmapPath, String fileName, boolean isNeedMd5Name, boolean isDeleteCache, ImageSaveCallback callback) {
        ImageSaveShareUtils.handle(activity, bitmapPath, fileName, isNeedMd5Name, isDeleteCache, callback);
        // The record is written only after handle returns, so a save that throws is never logged.
        // Only the method name is recorded, not the path or file name.
        ApiTestingData.setSDKLoginDataCall(ApiTestingData.getCurrentMethodName(), "");
    }

}
