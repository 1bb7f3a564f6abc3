package common.log;

/**
 * The app's log under the name the meeting screens import.
 */
public class Logger extends AppLogger {
}
