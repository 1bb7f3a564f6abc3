package app.log;

/**
 * The app's log (common.log.AppLogger) under the name this package's callers import.
 */
public class AppLogger extends common.log.AppLogger {
}
