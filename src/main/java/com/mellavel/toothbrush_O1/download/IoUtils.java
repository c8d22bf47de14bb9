/*
 * Closes a Closeable without letting an IOException escape: the failure is logged as a warning
 * with its message and stack trace, then dropped.
 */
package com.mellavel.toothbrush_O1.download;

import java.io.Closeable;
import java.io.IOException;

import com.mellavel.toothbrush_O1.utils.Log;

public class IoUtils {
    /**
     * Closes quietly; a null stream is skipped.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w("IoUtils", e.getMessage(), e);
        }
    }
}
