/*
 * Sends debug text at FINE and errors at WARNING, with the throwable's string as message, to one
 * shared logger.
 */
package cn.uc.downloadlib.utils;

import java.util.logging.Level;

public final class Logger {
    private static final java.util.logging.Logger LOG =
            java.util.logging.Logger.getLogger("cn.uc.downloadlib");

    public static void debug(String msg) {
        LOG.fine(msg);
    }

    public static void error(Throwable t) {
        LOG.log(Level.WARNING, String.valueOf(t), t);
    }
}
