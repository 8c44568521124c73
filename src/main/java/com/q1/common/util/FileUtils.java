package com.q1.common.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it.
     *
     * @return true when nothing is left at that path
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
