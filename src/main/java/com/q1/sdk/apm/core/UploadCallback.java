/*
 * Receives an upload's outcome as a success flag and a file URL.
 */
package com.q1.sdk.apm.core;

public interface UploadCallback {
    void uploadResult(boolean success, String fileUrl);
}
