/* Stand-in for the base library's logger: levelled logging to android.util.Log, levels set by name prefix. */
package cn.ninegame.library.logger.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Logger {
    private static final int TRACE = 0;
    private static final int DEBUG = 1;
    private static final int INFO = 2;
    private static final int WARN = 3;
    private static final int ERROR = 4;
    private static final String[] LEVEL_NAMES = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR"};

    private static final Map<String, Integer> sLevels = new HashMap<>();

    private final String mName;
    private final int mLevel;

    private Logger(String name, int level) {
        mName = name;
        mLevel = level;
    }

    public static Logger getLogger(String name) {
        int level = INFO;
        int longest = -1;
        synchronized (sLevels) {
            for (Map.Entry<String, Integer> entry : sLevels.entrySet()) {
                String prefix = entry.getKey();
                if (name.startsWith(prefix) && prefix.length() > longest) {
                    longest = prefix.length();
                    level = entry.getValue();
                }
            }
        }
        return new Logger(name, level);
    }

    public static void setLogLevels(Map<String, String> levels) {
        synchronized (sLevels) {
            for (Map.Entry<String, String> entry : levels.entrySet()) {
                int level = parseLevel(entry.getValue());
                if (entry.getKey() != null && level >= 0) {
                    sLevels.put(entry.getKey(), level);
                }
            }
        }
    }

    private static int parseLevel(String name) {
        if (name == null) {
            return -1;
        }
        String upper = name.trim().toUpperCase(Locale.ROOT);
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            if (LEVEL_NAMES[i].equals(upper)) {
                return i;
            }
        }
        return -1;
    }

    public void d(String msg) {
        if (mLevel <= DEBUG) {
            Log.d(mName, String.valueOf(msg));
        }
    }

    public void debug(String format, Object... args) {
        if (mLevel <= DEBUG) {
            Log.d(mName, String.format(format, args));
        }
    }

    public void info(String format, Object... args) {
        if (mLevel <= INFO) {
            Log.i(mName, String.format(format, args));
        }
    }

    public void warn(Throwable t) {
        if (mLevel <= WARN) {
            Log.w(mName, String.valueOf(t), t);
        }
    }

    public void error(Throwable t) {
        if (mLevel <= ERROR) {
            Log.e(mName, String.valueOf(t), t);
        }
    }
}
