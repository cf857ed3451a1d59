/*
 * Static logging front that passes each message to one replaceable Logger only when logLevel
 * reaches the threshold for its severity: 10 severe, 20 warning, 30 info, 50 fine, 70 finest. At
 * the default level of 30, severe, warning and info pass, while fine and finest are dropped.
 */
package org.belbelia;

import java.io.PrintWriter;

public class Log {

    /**
     * Messages go to System.err until setLogger replaces this logger.
     */
    private static Logger logger = new DefaultLogger(new PrintWriter(System.err));

    /**
     * Higher values let more detail through: setLogLevel(50) adds fine, and any value below 10
     * silences everything.
     */
    private static int logLevel = 30;

    public static void setLogger(Logger l) {
        // Every later call from any class goes to l.
        logger = l;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void severe(String context, String s) {
        if (logLevel >= 10) {
            logger.severe(context, s);
        }
    }

    public static void severe(String context, Throwable t) {
        if (logLevel >= 10) {
            logger.severe(context, t);
        }
    }

    public static void warning(String context, String s) {
        if (logLevel >= 20) {
            logger.warning(context, s);
        }
    }

    public static void info(String context, String s) {
        if (logLevel >= 30) {
            logger.info(context, s);
        }
    }

    public static void fine(String context, String s) {
        if (logLevel >= 50) {
            logger.fine(context, s);
        }
    }

    public static void finest(String context, String s) {
        if (logLevel >= 70) {
            logger.finest(context, s);
        }
    }
}
