// Stand-in for Mars xlog's Xlog (com.tencent.mars.xlog).
// Written for this project from the app's calls (GApplication.kt: Xlog(), Xlog.XLogConfig and its
// fields, LEVEL_ALL, ZLIB_MODE); not the original SDK's code. No native library is loaded and no
// log file is written: every line goes to android.util.Log.
package com.tencent.mars.xlog;

/** Log writer that prints through {@link android.util.Log}. */
public class Xlog implements Log.LogImp {

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_NONE = 6;

    /** Compression modes accepted in {@link XLogConfig#compressmode}; kept but unused. */
    public static final int ZLIB_MODE = 0;

    /** Settings for a log instance. Only {@link #level} has an effect here; the rest is kept. */
    public static class XLogConfig {
        public int level = LEVEL_INFO;
        public int mode = 0;
        public String logdir;
        public String nameprefix;
        public int compressmode = ZLIB_MODE;
        public int compresslevel = 0;
        public String cachedir;
        public int cachedays = 0;
    }

    public Xlog() {
    }

    @Override
    public void write(int level, String tag, String msg) {
        android.util.Log.println(toPriority(level), tag == null ? "" : tag, msg == null ? "null" : msg);
    }

    @Override
    public void flush() {
        // Nothing is buffered.
    }

    private static int toPriority(int level) {
        switch (level) {
            case LEVEL_VERBOSE:
                return android.util.Log.VERBOSE;
            case LEVEL_DEBUG:
                return android.util.Log.DEBUG;
            case LEVEL_INFO:
                return android.util.Log.INFO;
            case LEVEL_WARNING:
                return android.util.Log.WARN;
            case LEVEL_ERROR:
                return android.util.Log.ERROR;
            default:
                return android.util.Log.ASSERT;
        }
    }
}
