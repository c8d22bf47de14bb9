/*
 * File helpers for the download code: an MD5 digest of a file's contents, recursive removal, and a
 * byte-for-byte copy. toMd5 reads the file in chunks whose size computeBufferSize picks from the
 * file length, and toMd5Hex turns that digest into hex through StringUtils.
 */
package com.mellavel.toothbrush_O1.download;

import com.mellavel.toothbrush_O1.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileUtils {
    private static final int BUFFER_SIZE_BIG_FILE = 81920;
    private static final int BUFFER_SIZE_NORMAL_FILE = 8192;
    private static final String TAG = "file";

    /**
     * Returns null for a null, missing or non-regular file and for any read or digest failure, and
     * otherwise the 16-byte MD5 of the whole contents.
     */
    public static byte[] toMd5(File file) {
        if (file != null && file.exists() && file.isFile()) {
            FileInputStream inputStream = null;
            byte[] buffer = new byte[computeBufferSize(file.length())];
            try {
                inputStream = new FileInputStream(file);
                MessageDigest digest = MessageDigest.getInstance("MD5");
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    digest.update(buffer, 0, read);
                }
                return digest.digest();
            } catch (Exception e) {
                Log.w(TAG, e.getMessage(), e);
                return null;
            } finally {
                IoUtils.close(inputStream);
            }
        } else {
            return null;
        }
    }

    /**
     * Returns an empty string whenever toMd5 returns null.
     */
    public static String toMd5Hex(File file) {
        byte[] md5 = toMd5(file);
        if (md5 != null) {
            return StringUtils.toHexString(md5);
        }
        return "";
    }

    /**
     * Children are removed before the directory itself. The directory entry is deleted only when
     * listFiles returned no entries, so a directory that had children keeps its own entry after
     * they are removed, and a null listing stops without deleting anything.
     */
    public static void remove(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File child : files) {
                    remove(child);
                }
                if (files.length == 0) {
                    file.delete();
                    return;
                }
                return;
            }
            file.delete();
        }
    }

    /**
     * Returns false for a missing source or on any IOException, and the target is created or
     * overwritten. The streams are closed again in finally so they are also released when an error
     * ends the copy early.
     */
    public static boolean copy(File source, File target) {
        if (source == null || !source.exists()) {
            return false;
        }
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(source));
            outputStream = new BufferedOutputStream(new FileOutputStream(target));
            byte[] buffer = new byte[BUFFER_SIZE_NORMAL_FILE];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tracing the thresholds: 0 bytes gives 1, 100 gives 100, 20000 gives 8192, and 100000 gives
     * 81920.
     */
    private static int computeBufferSize(long length) {
        if (length < BUFFER_SIZE_NORMAL_FILE) {
            // A zero-length buffer would never reach end of stream
            return (int) Math.max(length, 1);
        }
        if (length < BUFFER_SIZE_BIG_FILE) {
            return BUFFER_SIZE_NORMAL_FILE;
        }
        return BUFFER_SIZE_BIG_FILE;
    }
}
