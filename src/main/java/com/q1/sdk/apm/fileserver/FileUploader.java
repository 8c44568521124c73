/*
 * Checks that the local path is a regular file, then builds a multipart POST carrying the file as
 * octet-stream. It picks the debug or release endpoint from EnvironmentUtils.isApkInDebug and
 * sends the request asynchronously on the shared OkHttp client. A missing file fails synchronously
 * on the caller's thread before any request is made.
 */
package com.q1.sdk.apm.fileserver;

import com.q1.common.util.OkHttpUtils;
import com.q1.sdk.apm.log.ApmTag;
import com.q1.sdk.apm.log.LogUtils;
import com.q1.sdk.apm.utils.EnvironmentUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文件服务客户端：multipart/form-data 上传一个文件（字段 file），
 * 应答 {"errorCode":0,"result":{"url":...}} 时回调文件地址。回调在网络线程。
 */
public class FileUploader {

    private static final String UPLOAD_URL_DEBUG = "http://file.test.vendor.example:800/api/file/upload";
    private static final String UPLOAD_URL_RELEASE = "https://file-ea.vendor.example/api/file/upload";

    public interface UploadCallback {
        void onSuccess(String url);

        void onFailed(int code, String errorMsg);
    }

    public void uploadFile(String localPath, final UploadCallback callback) {
        File file = new File(localPath);
        // isFile is also false for a directory, so a folder path fails with code -1.
        if (!file.isFile()) {
            callback.onFailed(-1, "file not found: " + localPath);
            return;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder()
                .url(EnvironmentUtils.isApkInDebug() ? UPLOAD_URL_DEBUG : UPLOAD_URL_RELEASE)
                .post(body)
                .build();
        LogUtils.d(ApmTag.Q1_APM_UPLOAD, "FileUploader upload " + localPath + ", size=" + file.length());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors arrive here and are reported with code -1 and the exception's
                // message.
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully, once; a missing body counts as empty text.
                String text = response.body() == null ? "" : response.body().string();
                String url = "";
                // The raw text is the default message, so a non-JSON reply reaches onFailed
                // unchanged.
                String message = text;
                try {
                    JSONObject json = new JSONObject(text);
                    JSONObject result = json.optJSONObject("result");
                    // A missing errorCode counts as -1, so the url is taken only when errorCode is
                    // exactly 0 and result is a JSON object.
                    if (json.optInt("errorCode", -1) == 0 && result != null) {
                        url = result.optString("url");
                    }
                    message = json.optString("message", text);
                } catch (Exception ignored) {
                }
                // Success needs both an HTTP 2xx status and a non-empty url. For example, status
                // 200 with errorCode 3 goes to onFailed with code 200 and the server's message.
                if (response.isSuccessful() && url.length() > 0) {
                    callback.onSuccess(url);
                } else {
                    callback.onFailed(response.code(), message);
                }
            }
        });
    }
}
