/*
 * Closes each given resource in turn, skipping nulls and swallowing any exception so that one
 * failure does not stop the rest.
 */
package com.q1.sdk.apm.utils;

import java.io.Closeable;

public class CloseUtils {

    public static void closeIOQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
