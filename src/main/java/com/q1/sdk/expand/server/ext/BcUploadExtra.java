package com.q1.sdk.expand.server.ext;

import com.q1.sdk.common.callback.IQ1Callback;
import com.q1.sdk.expand.server.data.ImageStatusResult;
import com.q1.sdk.expand.server.data.ImageUploadResult;

/**
 * getImage supplies file data. One uploadImage overload takes that data as imageInfo, and the
 * other has no file data argument. getImageReviewStatus looks up the review result by imageKey.
 * All results arrive through IQ1Callback rather than return values.
 */
public interface BcUploadExtra {

    /**
     * 文件数据
     *
     * @param callback 返回文件数据
     */
    void getImage(IQ1Callback<String> callback);

    /**
     * 文件上传
     *
     * @param productId        项目id
     * @param gameId           游戏id
     * @param channelId        原厂id
     * @param token            usertoken
     * @param channelUserId    原厂用户id
     * @param photoType        文件类型
     * @param fileName         文件存储name
     * @param callback         封装数据
     */
    void uploadImage(String productId, String gameId, String channelId, String token
            , String channelUserId, int photoType
            , String fileName, IQ1Callback<ImageUploadResult> callback);

    /**
     * 文件上传
     *
     * @param productId        项目id
     * @param gameId           游戏id
     * @param channelId        原厂id
     * @param token            usertoken
     * @param channelUserId    原厂用户id
     * @param imageInfo        文件数据
     * @param photoType        文件类型
     * @param fileName         文件存储name
     * @param callback         封装数据
     */
    void uploadImage(String productId, String gameId, String channelId, String token
            , String channelUserId, String imageInfo, int photoType
            , String fileName, IQ1Callback<ImageUploadResult> callback);

    /**
     * 获取审核结果
     *
     * @param imageKey  查询参数
     * @param callback  封装数据
     */
    void getImageReviewStatus(String imageKey, IQ1Callback<ImageStatusResult> callback);
}
