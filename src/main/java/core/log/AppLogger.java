/*
 * Adds logDebug and logInfo, which log at debug and info level through the inherited debug and
 * info methods.
 */
package core.log;

/**
 * The app's log (common.log.AppLogger) under the name this package's callers import.
 */
public class AppLogger extends common.log.AppLogger {
    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }
}
