/*
 * Adds path-based delete helpers, and a file copy that decides whether to overwrite, on top of the
 * shared FileUtils base class.
 */
package com.q1.sdk.apm.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * APM 文件工具，删除沿用 {@link com.q1.common.util.FileUtils}。
 */
public class FileUtils extends com.q1.common.util.FileUtils {

    /**
     * Asked only when the copy target already exists; returning false keeps the existing file.
     */
    public interface OnReplaceListener {
        boolean onReplace();
    }

    public static boolean deleteFile(String path) {
        // A null or empty path counts as deleted and returns true without touching the disk; any
        // other path is handed to the base class's File delete.
        return TextUtils.isEmpty(path) || deleteFile(new File(path));
    }

    public static boolean deleteDir(String path) {
        return deleteFile(path);
    }

    /**
     * 目标已存在时由 listener 决定是否覆盖（不覆盖返回 true）。
     */
    public static boolean copyFile(File src, File dest, OnReplaceListener listener) {
        // Returns false at once when the source is not a regular file or no destination is given.
        if (src == null || !src.isFile() || dest == null) {
            return false;
        }
        if (dest.exists()) {
            if (listener != null && !listener.onReplace()) {
                return true;
            }
            // The old target is deleted before writing, and if that delete fails the copy stops
            // with false.
            if (!dest.delete()) {
                return false;
            }
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        // Both streams close when the block exits, and any read or write exception returns false.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
