/*
 * Writes files and directory trees into one zip archive, recursing through directories and naming
 * entries by their relative path.
 */
package com.q1.sdk.apm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 把文件与目录压缩进 zipPath。文件以文件名为条目名；目录递归压缩，isAttachName 为 true 时条目带上目录名。
     */
    public static void toZip(String[] paths, String zipPath, boolean isAttachName) throws IOException {
        // The archive is opened first; a missing path throws IOException and ends the loop.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : paths) {
                File file = new File(path);
                if (!file.exists()) {
                    throw new IOException("not found: " + path);
                }
                if (file.isDirectory()) {
                    // For a directory logs holding a.txt and sub/b.txt, isAttachName gives
                    // logs/a.txt and logs/sub/b.txt, and otherwise gives a.txt and sub/b.txt.
                    add(zos, file, isAttachName ? file.getName() + "/" : "");
                } else {
                    add(zos, file, "");
                }
            }
        }
    }

    private static void add(ZipOutputStream zos, File file, String prefix) throws IOException {
        if (file.isDirectory()) {
            // An unreadable directory lists as null and is skipped, and an empty directory adds no
            // entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(zos, child, child.isDirectory() ? prefix + child.getName() + "/" : prefix);
                }
            }
            return;
        }
        // Two inputs that produce the same entry name make putNextEntry throw a ZipException.
        zos.putNextEntry(new ZipEntry(prefix + file.getName()));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                zos.write(buf, 0, n);
            }
        }
        zos.closeEntry();
    }
}
