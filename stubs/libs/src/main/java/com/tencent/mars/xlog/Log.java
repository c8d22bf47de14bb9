// Stand-in for Mars xlog's Log (com.tencent.mars.xlog).
// Written for this project from the app's calls (GApplication.kt: setLogImp, openLogInstance;
// utils/Log.java: LogInstance's f/e/w/i/d/v, appenderFlush, setMaxFileSize, setConsoleLogOpen);
// not the original SDK's code.
package com.tencent.mars.xlog;

import java.util.IllegalFormatException;

public class Log {

    /** Where formatted log lines go. {@link Xlog} prints them through android.util.Log. */
    public interface LogImp {
        void write(int level, String tag, String msg);

        void flush();
    }

    private static volatile LogImp sImp;

    public static void setLogImp(LogImp imp) {
        sImp = imp;
    }

    /**
     * Opens an instance that drops lines below {@code config.level} and hands the rest to the
     * implementation set by {@link #setLogImp} (an {@link Xlog} if none was set).
     */
    public static LogInstance openLogInstance(Xlog.XLogConfig config) {
        return new LogInstance(config == null ? Xlog.LEVEL_ALL : config.level);
    }

    /** One log output. Messages with args are formatted with String.format. */
    public static class LogInstance {
        private final int mLevel;

        LogInstance(int level) {
            mLevel = level;
        }

        /**
         * Has no effect. With no file appender, android.util.Log is this stand-in's only output,
         * so lines are printed whatever this is set to.
         */
        public void setConsoleLogOpen(boolean isOpen) {
        }

        /** Has no effect: nothing is written to files. */
        public void setMaxFileSize(long size) {
        }

        public void appenderFlush() {
            LogImp imp = sImp;
            if (imp != null) {
                imp.flush();
            }
        }

        public void f(String tag, String format, Object... args) {
            log(Xlog.LEVEL_FATAL, tag, format, args);
        }

        public void e(String tag, String format, Object... args) {
            log(Xlog.LEVEL_ERROR, tag, format, args);
        }

        public void w(String tag, String format, Object... args) {
            log(Xlog.LEVEL_WARNING, tag, format, args);
        }

        public void i(String tag, String format, Object... args) {
            log(Xlog.LEVEL_INFO, tag, format, args);
        }

        public void d(String tag, String format, Object... args) {
            log(Xlog.LEVEL_DEBUG, tag, format, args);
        }

        public void v(String tag, String format, Object... args) {
            log(Xlog.LEVEL_VERBOSE, tag, format, args);
        }

        private void log(int level, String tag, String format, Object[] args) {
            if (level < mLevel) {
                return;
            }
            LogImp imp = sImp;
            if (imp == null) {
                imp = new Xlog();
            }
            imp.write(level, tag, format(format, args));
        }

        private static String format(String format, Object[] args) {
            if (format == null) {
                return "null";
            }
            if (args == null || args.length == 0) {
                return format;
            }
            try {
                return String.format(format, args);
            } catch (IllegalFormatException e) {
                return format;
            }
        }
    }
}
