/*
 * Static logging front end that forwards each call to one xlog LogInstance, set through
 * setLogInstance. Until that instance is set, every call does nothing, including flush and
 * setMaxFileSize. Overloads that take a Throwable add a newline and the stack trace text to the
 * message instead of passing format arguments.
 */
package com.mellavel.toothbrush_O1.utils;

import com.tencent.mars.xlog.Log.LogInstance;

public class Log {
    /**
     * Shared by all calls. Replacing it sends later logging to the new instance, and setting null
     * silences logging again.
     */
    private static LogInstance mInstance;

    public static void setLogInstance(LogInstance instance) {
        mInstance = instance;
    }

    public static void f(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.f(tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.e(tag, msg, args);
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable, so
     * Log.e(tag, "x", ex) prints the trace rather than formatting ex into msg.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (mInstance != null)
            mInstance.e(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.w(tag, msg, args);
    }

    /**
     * Logs only the stack trace, with no message text.
     */
    public static void w(String tag, Throwable tr) {
        if (mInstance != null)
            mInstance.w(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (mInstance != null)
            mInstance.w(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.i(tag, msg, args);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (mInstance != null)
            mInstance.i(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void d(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.d(tag, msg, args);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (mInstance != null)
            mInstance.d(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void v(String tag, String msg, Object... args) {
        if (mInstance != null)
            mInstance.v(tag, msg, args);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (mInstance != null)
            mInstance.v(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
    }

    public static void flush() {
        if (mInstance != null)
            mInstance.appenderFlush();
    }

    public static void setMaxFileSize(long size) {
        if (mInstance != null)
            mInstance.setMaxFileSize(size);
    }
}
